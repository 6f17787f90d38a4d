package com.minevel.Utilities;

import android.content.Context;
import android.view.View;

public class GIFEQView extends View {
	public GIFEQView(Context context) {
		super(context);
	}
}
