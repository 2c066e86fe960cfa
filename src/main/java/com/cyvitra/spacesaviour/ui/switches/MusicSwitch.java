/*
 * A switch bound to the music preference that starts from the stored state and toggles it on
 * click.
 */
package com.cyvitra.spacesaviour.ui.switches;

import com.cyvitra.lib.managers.MusicManager;

public class MusicSwitch extends AbstractSwitch {

	public MusicSwitch(String text) {
		super(text, MusicManager.isDisabled());
	}

	@Override
	protected void touchUp(){
		MusicManager.switchPref();
		switchButton(MusicManager.isDisabled());
	}
}
