/*
 * Choices offered in the editor's dialogs, each with a display label that can differ from its
 * constant name, such as "Default Model" for MODEL.
 */
package com.selverel.photoeditor.common;

public class Enums {
	public enum DialogChoices {
		GALLERY("Gallery"),
		CAMERA("Camera"),
		FACEBOOK("Facebook"),
		MODEL("Default Model"),
		RESET("Reset Photo"),
		ADJUST("Adjust"),
		OTHER("Other"),
        EMAIL("Email"),
        CANCEL("Cancel");
		
		private String mName;
		private DialogChoices(String name) {
			mName = name;
		}
		
		public String getName() {
			return mName;
		}
	}
}
