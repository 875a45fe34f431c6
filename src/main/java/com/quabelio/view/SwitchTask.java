/*
 * Runnable that calls setSwitch with its stored value on the given SwitchView when run.
 */
package com.quabelio.view;

class SwitchTask implements Runnable
{

	final SwitchView view;
    final int value;
    
    SwitchTask(SwitchView switchview, int i)
    {
        view = switchview;
        value = i;
    }

	@Override
	public void run() {		
		view.setSwitch(value);
	}
}
