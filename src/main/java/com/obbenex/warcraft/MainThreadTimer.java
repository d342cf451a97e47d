package com.obbenex.warcraft;

import android.os.Handler;
import android.os.Looper;

// Calls OnUpdate() of the update dialog on the main thread until Destroy()
public class MainThreadTimer implements Runnable {
	static final int INTERVAL = 50;
	mssjProxyActivityView m_View;
	Handler m_Handler = new Handler(Looper.getMainLooper());
	
	public MainThreadTimer(mssjProxyActivityView view){
		m_View = view;
		m_Handler.postDelayed(this, INTERVAL);
	}
	
	public void run(){
		m_View.OnUpdate();
		// OnUpdate may have called Destroy()
		if (m_View != null)
			m_Handler.postDelayed(this, INTERVAL);
	}
	
	public void Destroy(){
		m_View = null;
		m_Handler.removeCallbacks(this);
	}
}
