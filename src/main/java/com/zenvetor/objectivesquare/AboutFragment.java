/*
 * Builds the about screen. onCreateView inflates the layout, applies the app's fonts and clickable
 * text colors, fills the name-and-version label and wires each control to an action. The back
 * button hands control to the fragment's listener. The rate text and the logo both call
 * ObjectiveSquare.goToPlayStore, differing only in the boolean flag. Share opens a plain-text send
 * chooser, while contact and feedback both go through contact() with different subjects.
 */
package com.zenvetor.objectivesquare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AboutFragment extends OSFragment {

	/**
	 * Holds the view from the latest onCreateView call and is replaced each time the view is
	 * recreated.
	 */
	View layout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.fragment_about, container, false);

		Button go_back = (Button) layout.findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.leaveFragment();
			}
		});
		// Gives the back button a normal and a selected icon, passing the same icon margin
		// dimension for all four margin arguments.
		ObjectiveSquare.setBackgroundState(go_back, R.drawable.ic_back, R.drawable.ic_back_sel, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin, R.dimen.icon_margin);

		TextView pageTitle = (TextView) layout.findViewById(R.id.pageTitle);
		TextView appVersioned = (TextView) layout.findViewById(R.id.appVersioned);
		TextView rate = (TextView) layout.findViewById(R.id.rate);
		TextView share = (TextView) layout.findViewById(R.id.share);
		TextView contact = (TextView) layout.findViewById(R.id.contact);
		TextView feedback = (TextView) layout.findViewById(R.id.feedback);

		pageTitle.setTypeface(ObjectiveSquare.getFontRegular());
		appVersioned.setTypeface(ObjectiveSquare.getFontBold());
		rate.setTypeface(ObjectiveSquare.getFontRegular());
		share.setTypeface(ObjectiveSquare.getFontRegular());
		contact.setTypeface(ObjectiveSquare.getFontRegular());
		feedback.setTypeface(ObjectiveSquare.getFontRegular());

		// Declared final so the anonymous click listeners below can capture it.
		final Resources r = getResources();

		ObjectiveSquare.setTextClickableColor(rate);
		ObjectiveSquare.setTextClickableColor(share);
		ObjectiveSquare.setTextClickableColor(contact);
		ObjectiveSquare.setTextClickableColor(feedback);
		// The label shows two lines: the app name, then "v" followed by the version name.
		appVersioned.setText(r.getString(R.string.app_name) + "\nv" + ObjectiveSquare.getVersionName());
		// If the user click on to this button
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// We redirect him on the play store
				ObjectiveSquare.goToPlayStore(getActivity(), false);
			}
		});
		// If the user click on to this button
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// We start a new Intent
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				// The plain-text type lets any app that accepts text offer itself in the chooser;
				// the subject is the app name and the body is the app URL string.
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				i.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.appUrl));

				try {
					// Wrapping the intent in createChooser makes the user pick a target each time
					// instead of going straight to a default app.
					startActivity(Intent.createChooser(i, getResources().getString(R.string.shareWith)));
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		// If the user click on to this button
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// We open the email
				contact(r.getString(R.string.mail_contact));
			}
		});
		// If the user click on to this button
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// we open the email
				contact(r.getString(R.string.mail_feedback));
			}
		});
		ImageView logo = (ImageView) layout.findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObjectiveSquare.goToPlayStore(getActivity(), true);
			}
		});
		return layout;
	}

	/**
	 * Sends an email to the single address in R.string.mail with the given subject. The
	 * message/rfc822 type narrows the chooser to apps that handle email messages. If no activity
	 * can take the intent, a short toast is shown instead of letting the exception escape.
	 */
	private void contact(String subject) {
		Resources r = getResources();
		Intent email = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array of recipients, here holding one address.
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { r.getString(R.string.mail) });
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.setType("message/rfc822");

		try {
			startActivity(Intent.createChooser(email, r.getString(R.string.contactWith)));
		} catch (ActivityNotFoundException activityNotFound) {
			Toast.makeText(getActivity(), r.getString(R.string.crash_toast_text), Toast.LENGTH_SHORT).show();
		}
	}
}
