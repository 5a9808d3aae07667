/*
 * A base activity that reports its lifecycle to the NBS instrumentation agent under the simple
 * class name of the running subclass. onCreate starts a trace after calling super. onPostCreate
 * and onPostResume log their events before calling super. onStart and onStop report the activity
 * as started or stopped to the application state monitor.
 */
package com.jalvirex.mobile.account_pa.activity;

import android.app.Activity;
import android.os.Bundle;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class PAZQActivity extends Activity implements TraceFieldInterface {

	/*
	 * (non Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getClass() returns the runtime subclass, so each subclass is traced under its own name.
		NBSTraceEngine.startTracing(getClass().getSimpleName());
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getSimpleName());
		super.onPostCreate(savedInstanceState);
	} 

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getSimpleName());
		super.onPostResume();
	} 

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
		super.onStart();
	} 

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
		super.onStop();
	} 
} /*
 * end class
 */
