/*
 * Shows a rating prompt when Rating says one is due and, if the user accepts, opens the app's page
 * in the market app. The helper is a lazily made single instance, but its static context is
 * replaced on each getInstance call. So the dialog, the toast and the market launch all use the
 * most recent context passed in.
 */
package com.free.hot.top.best.gphone.assitant.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class RatingDialogHelper {

	private static RatingDialogHelper mRatingDialogHelper;
	static Context mContext;
	public static final String MARKET_PACKAGE_NAME = "com.android.vending";

	public static RatingDialogHelper getInstance(Context context) {
		// Set before the instance check, so even an existing instance switches to this context.
		RatingDialogHelper.mContext = context;
		if (mRatingDialogHelper == null) {
			mRatingDialogHelper = new RatingDialogHelper();
		}
		return mRatingDialogHelper;
	}

	public void ratingApp() {
		final Rating rating = Rating.getInstance(mContext);

		if (rating.isShouldShowRating()) {
			showRateDialog();
		}
	}

	private void showRateDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("去电子市场评价本应用")
				.setMessage(
						"尊敬的用户，如果你喜欢我们的应用程序，请给我们5颗星。您的持续支持是我们改进的源泉。\n\n Example Team")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					// Records the rating first, then opens the market page. The negative button
					// has no listener and just closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Rating.getInstance(mContext).saveIsHasRated();
						doRating(mContext.getPackageName());

					}
				}).setNegativeButton("Cancel", null).create().show();
	}

	public void doRating(String appPackage) {
		if (!isPackageInstalled(mContext, MARKET_PACKAGE_NAME)) {
			Toast.makeText(mContext, "Can't find Google Market Client.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Uri marketUri = Uri.parse("market://details?id=" + appPackage);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		mContext.startActivity(marketIntent);
	}

	/**
	 * A lookup that throws NameNotFoundException counts as not installed.
	 */
	public static boolean isPackageInstalled(Context context,
			String packagename) {
		boolean ret = false;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(packagename, 0);
			if (pi != null)
				ret = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

}
