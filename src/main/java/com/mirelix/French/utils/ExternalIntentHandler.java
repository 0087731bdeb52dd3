package com.mirelix.French.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mirelix.French.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands links to other installed apps through ACTION_VIEW, and starts activities from wherever the
 * app is.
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
     * Starts ACTION_VIEW of the uri; false when no activity handles it.
     */
    public boolean openUri(Uri uri) {
        if (!canHandleUri(uri)) {
            return false;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    /**
     * Starts the intent from the activity in front, or from the application as a new task.
     */
    public void startActivity(Intent intent) {
        Activity activity = MainApplication.getCurrentActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            _context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
