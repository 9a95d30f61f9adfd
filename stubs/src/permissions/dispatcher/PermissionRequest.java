// Stand-in for permissions.dispatcher.PermissionRequest (PermissionsDispatcher 2.x): handed to a rationale,
// which either goes on with the permission request or gives it up.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
