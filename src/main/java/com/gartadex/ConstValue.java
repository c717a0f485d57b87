package com.gartadex;

public class ConstValue {
	/**
	 * Command types of the platform protocol; mValue goes into TnetHeader as its message ID.
	 * Login and camera list carry the same numbers as their XML command names.
	 */
	public enum TCMDTYPE {
		/**
		 * Site list 1002 has no entry here; Internation.getNodeInfo names it as a string.
		 */
		NET_LOGINCHECK(1001),
		NET_GETSXTINFO(1003),
		NET_GETALLMAPNODE(1005);

		public int mValue;

		TCMDTYPE(int value) {
			mValue = value;
		}
	}
}
