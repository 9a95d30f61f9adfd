/*
 * Shows the logged-in user's header and a paged grid of application modules loaded from the
 * server, and opens a screen for whichever module is tapped. onCreate builds the request service
 * and animation helper, and onActivityCreated then asks for the module list under this fragment's
 * request tag. The shared response listener hides the loading view and passes the returned list to
 * the horizontal grid. Each time the grid shows a page, onPageSelected gives that page its own
 * adapter and routes taps to onItemClick, which chooses a target screen from the module id.
 */
package com.tordavan.office.action.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.action.CheckManagerActivity;
import com.tordavan.office.action.CustomizedActivity;
import com.tordavan.office.action.NewsActivity;
import com.tordavan.office.action.NoticeListActivity;
import com.tordavan.office.action.NotificationSendWebActivity;
import com.tordavan.office.action.PlanSummaryManagerActivity;
import com.tordavan.office.action.VideoMettingActivity;
import com.tordavan.office.adapter.AppGridAdapter;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.ModuleEntity;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.util.AnimationHelper;
import com.dorrevex.library.chat.views.HorizontalGridView;
import com.dorrevex.library.hybrid.picture.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the grid's item-click handler and as the page listener that fills each grid page.
 */
public class AppsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        HorizontalGridView.PageSelectedListener<ModuleEntity> {

    private ImageView logoView;
    private TextView screenNameView;
    private TextView unitNameView;

    private HorizontalGridView appGrid;

    private AnimationHelper viewUtils;
    private LinearLayout loadingView;
    private OfficeRequestService applicationService;

    /**
     * Marks every module request from this fragment, so the service can report whether it is still
     * running and responses meant for other tags are ignored.
     */
    private final String requestTag = "teacher.tag.network.TAG_APPS";

    @Override
    protected void initViews(View root) {
        logoView = (ImageView) root.findViewById(R.id.screen_app_logo);
        unitNameView = (TextView) root.findViewById(R.id.screen_app_unitname);
        screenNameView = (TextView) root.findViewById(R.id.screen_app_screenname);
        loadingView = (LinearLayout) root.findViewById(R.id.linearlayout);
        appGrid = (HorizontalGridView) root.findViewById(R.id.screen_app_my_appcontainer);
        appGrid.setOnGridPageSelectedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses applicationService, which onCreate builds before this runs.
        applicationService.getApplications(requestTag);
        applicationService.setOnResponseResultListener(responseListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the system would not call onCreateOptionsMenu, and the refresh action
        // would not be shown.
        setHasOptionsMenu(true);
        viewUtils = new AnimationHelper(context);
        applicationService = new OfficeRequestService(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.only_refresh_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps_layout, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent is the grid of one page, so the item comes from the AppGridAdapter that
        // onPageSelected set for that page.
        ModuleEntity module = (ModuleEntity) parent.getItemAtPosition(position);
        switch (module.moduleId) {
            //新闻管理
            case 1100:
                startActivity(new Intent(context, NewsActivity.class));
                break;
            //通知管理
            case 1650:
                startActivity(new Intent(context, NoticeListActivity.class));
                break;
            case 1651:
                startActivity(new Intent(context, CheckManagerActivity.class));
                break;
            case 1672:
                context.startActivity(new Intent(context, VideoMettingActivity.class));
                break;
            //教工计划总结
            case 1658:
                startActivity(new Intent(context, PlanSummaryManagerActivity.class));
                break;
            case 1648:
                String userInfo = UrlUtils.getCurrentUserInfo(context);
                Intent intent = new Intent(context, NotificationSendWebActivity.class);
                intent.putExtra("com.dorrevex.hybrid.KEY_TOOLBAR_TITLE", module.moduleName);
                // A null address gives an empty URL; otherwise userinfo goes in as a new query or
                // as an extra parameter, so "page" becomes "page?userinfo=..." and "page?id=2"
                // becomes "page?id=2&userinfo=...".
                String moduleurl = module.moduleAddress == null
                        ? "" : (module.moduleAddress.contains("?")
                        ? module.moduleAddress.concat("&userinfo=").concat(userInfo)
                        : module.moduleAddress.concat("?userinfo=").concat(userInfo));
                intent.putExtra("com.dorrevex.hybrid.KEY_TOOLBAR_URL", moduleurl);
                context.startActivity(intent);
                break;
            default:
                // Every id not matched above opens the generic web screen with the module's name
                // and raw address.
                intent = new Intent(context, CustomizedActivity.class);
                intent.putExtra("com.dorrevex.hybrid.KEY_TOOLBAR_TITLE", module.moduleName);
                intent.putExtra("com.dorrevex.hybrid.KEY_TOOLBAR_URL", module.moduleAddress);
                // The option menu flag is true only for module id 1655 and false for all others.
                intent.putExtra(CustomizedActivity.KEY_OPTIONMENU, module.moduleId == 1655);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.actionbar_item_refresh) {
            // A refresh tap is ignored while a request under the same tag is still running, so the
            // same list is never requested twice at once.
            if (applicationService.isFinishedRequest(requestTag)) {
                applicationService.getApplications(requestTag);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageSelected(GridView grid, List<ModuleEntity> items, int topPosition) {
        // A new adapter is made for each selected page, and it holds only that page's modules.
        grid.setAdapter(new AppGridAdapter(context, items));
        grid.setOnItemClickListener(this);
    }

    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener() {
        @Override
        public void onResponseError(Object tag, VolleyError error) {
            // The loading view is hidden only for this fragment's own request.
            if (tag.equals(requestTag)) {
                viewUtils.hideView(loadingView, false);
            }
            // The re-login broadcast is sent for a session timeout even when the tag differs,
            // because this check is outside the tag test.
            if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            }
        }

        @Override
        public void onResponseResultArray(Object tag, ArrayList modules) {
            if (tag.equals(requestTag)) {
                viewUtils.hideView(loadingView, false);
                // The full module list goes to the grid, which splits it into pages and calls
                // onPageSelected for each one it shows.
                appGrid.setAdapterDatas(modules);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The header is filled again on every resume from the stored login result, so it follows
        // any change made while the fragment was hidden.
        logoView.setImageResource(R.mipmap.ic_launcher);
        LoginEntity user = LoginEntity.getLoginResult();
        screenNameView.setText(user.screenname);
        unitNameView.setText(user.unitName);
    }
}
