package com.branovex.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Full-screen translucent dialog that shows a spinning image while waiting.
 */
public class ShowWaitDialog extends Dialog {

	// ImageView intended for showing progress spinner
	ImageView animate;

	// Animation object for animating progress spinner 
	private Animation animation;

	// Constructor
	public ShowWaitDialog(Context context) {
		super(context);
	}

	public ShowWaitDialog(Context context,int theme){
		super(context, theme);
	}

	public static Dialog createDialog(Context context) {
		// Cancelable, so the back key closes it.
		ShowWaitDialog customDialog = new ShowWaitDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		customDialog.setCancelable(true);
		return customDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		// Set main view
		setContentView(R.layout.show_wait_dialog);

		// Get progress spinner
		this.animate = findViewById(R.id.wait_dialog_animation);

		// Load the animation for the spinner
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);

	}

	// Start spinning the spinner
	@Override
	public void show() {
		super.show();
		Log.e("animatedlg", "animate: " + animate + ".  animation: " + animation );
		// animate and animation are set in onCreate, which Dialog runs during the first show(), so
		// they exist only after super.show().
		animate.startAnimation(animation);
	}

	@Override
	public void dismiss() {
	    super.dismiss();
	}

}
