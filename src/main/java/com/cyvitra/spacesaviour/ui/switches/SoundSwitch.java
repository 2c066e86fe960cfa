/*
 * A switch bound to the sound preference that starts from the stored state and toggles it on
 * click.
 */
package com.cyvitra.spacesaviour.ui.switches;

import com.cyvitra.lib.managers.SoundManager;

public class SoundSwitch extends AbstractSwitch {

	public SoundSwitch(String text) {
		super(text, SoundManager.isDisabled());
	}

	@Override
	protected void touchUp(){
		SoundManager.switchPref();
		switchButton(SoundManager.isDisabled());
	}
}
