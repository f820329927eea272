// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound), which no registry serves: the
// phone's tone player is a device, so this one takes the tune and plays nothing.
package com.nokia.mid.sound;

public class Sound
{
	public Sound(byte[] data, int type)
	{
	}

	public void play(int loop)
	{
	}

	public void stop()
	{
	}

	public void release()
	{
	}

	public void setSoundListener(SoundListener listener)
	{
	}
}
