package com.mirelix.French.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mirelix.French.MainApplication;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands links to other installed apps through ACTION_VIEW.
 */
@Singleton
public class ExternalIntentHandler {
    private final Context _context;

    @Inject
    public ExternalIntentHandler(Context context) {
        _context = context;
    }

    /**
     * Whether an installed activity handles ACTION_VIEW of the uri.
     */
    public boolean canHandleUri(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri).resolveActivity(_context.getPackageManager()) != null;
    }

    /**
     * Starts ACTION_VIEW of the uri from the activity in front, or from the application as a new
     * task; false when no activity handles it.
     */
    public boolean openUri(Uri uri) {
        if (!canHandleUri(uri)) {
            DpsLog.w(DpsLogCategory.ACTIVITY, "No activity opens %s", uri);
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Activity activity = MainApplication.getCurrentActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(intent);
        }
        return true;
    }
}
