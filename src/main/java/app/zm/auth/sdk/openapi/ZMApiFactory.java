package app.zm.auth.sdk.openapi;

import android.content.Context;

public class ZMApiFactory {
	public static ZMApi createApi(Context context, int gameId, int channelId) {
		return new ZMApi(context, gameId, channelId);
	}
}
