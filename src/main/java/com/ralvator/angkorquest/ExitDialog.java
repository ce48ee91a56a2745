package com.ralvator.angkorquest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Asks whether the player wants to leave the game. Leaving finishes the activity that owns the
 * dialog; staying only dismisses it.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

	private final Context owner;

	public ExitDialog(Context context, int theme) {
		super(context, theme);
		owner = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		findViewById(R.id.exitYes).setOnClickListener(this);
		findViewById(R.id.exitNo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (MainActivity.effectState) {
			MainActivity.buttonSound.play();
		}
		dismiss();
		if (v.getId() == R.id.exitYes) {
			((Activity) owner).finish();
		}
	}
}
