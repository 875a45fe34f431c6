/*
 * Base receiver whose onValue does nothing; subclasses may override it.
 */
package com.quabelio.view;

public class ValueReceiver
{

    public ValueReceiver()
    {
    }

    public void onValue(int index, Integer value)
    {
    }
}
