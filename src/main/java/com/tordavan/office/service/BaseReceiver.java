/*
 * Common abstract parent for the app's broadcast receivers, with no added behavior.
 */
package com.tordavan.office.service;

import android.content.BroadcastReceiver;

public abstract class BaseReceiver extends BroadcastReceiver{
}
