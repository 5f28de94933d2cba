// Stand-in for the Facebook Android SDK 3 feed dialog (not served here): shows the post, with Post and Cancel.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static int lastPost;
	private OnCompleteListener listener;

	WebDialog(Context context, Bundle params, OnCompleteListener l) {
		super(context);
		listener = l;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		for (String key : new String[] { "name", "caption", "description", "link" }) {
			TextView t = new TextView(context);
			t.setText(params.getString(key));
			box.addView(t);
		}
		Button post = new Button(context);
		post.setText("Post");
		post.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle values = new Bundle();
				// post_id is a counter from 1, shared by all dialogs, not an id from Facebook.
				values.putString("post_id", String.valueOf(++lastPost));
				listener.onComplete(values, null);
				dismiss();
			}
		});
		box.addView(post);
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		box.addView(cancel);
		setContentView(box);
	}

	@Override
	public void cancel() {
		listener.onComplete(null, new FacebookOperationCanceledException());
		super.cancel();
	}

	public static class FeedDialogBuilder {
		private Context context;
		private Bundle params;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here; the SDK's builder uses it to authorize the feed dialog.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener l) {
			listener = l;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}
}
