/*
 * Names the columns of two tables as string constants: Info, with key, string value and long value
 * columns, and SMB, with device, address and login fields.
 */
package com.obdevo.tv.bean.columns;

public class CommonColumns {

	public class Info {
		public static final String ID = "id";
		public static final String KEY = "key";
		public static final String SValue = "string_value";
		public static final String LValue = "long_value";
	}

	public class SMB {
		public static final String ID = "id";
		public static final String DEVICE_NAME = "device";
		public static final String IP = "ip";
		public static final String USER = "user";
		public static final String PASSWORD = "password";
		public static final String NEED_AUTH = "need_auth";
	}

}
