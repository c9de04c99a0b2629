package com.zallarix.zm.authsdk.modelmsg;

import android.os.Bundle;

public class ZMMediaMessage {

	/** A media object that a message can carry (ZMWebpageObject). */
	public interface IMediaObject {
		boolean checkArgs();

		int type();

		/**
		 * serialize and unserialize must write and read the same Bundle keys.
		 */
		void serialize(Bundle bundle);

		void unserialize(Bundle bundle);
	}
}
