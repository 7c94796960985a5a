/*
 * Stand-in for the GameFeat offer-wall button: usable in layouts, it shows a plain labelled
 * placeholder.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GameFeatWallButtonView extends Button {
	public GameFeatWallButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad: more apps");
	}
}
