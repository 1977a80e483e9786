/*
 * Produces a thread dump in a jstack-like layout. Thread names, states and stacks come from
 * Thread.getAllStackTraces. ThreadMXBean data, keyed by thread id, adds CPU times, the lock being
 * waited on, locked monitors at their stack depth, and owned synchronizers. Monitor deadlocks
 * found by the MXBean are listed at the end.
 */
package com.garverel.issues.client.elements;

import com.garverel.issues.client.form.Attachment;
import com.garverel.issues.client.form.TextAttachment;

import java.io.PrintWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Un élément de rapport liste les threads en cours d'exécution.
 */
public class ThreadDumpElement extends ReportElement {

	@Override
	public Attachment getContent() {

		// Créer l'attachement texte
		TextAttachment attachment = new TextAttachment("thread-dump.txt");

		dumpThreads(attachment.getBuffer());

		return attachment;
	}

	/**
	 * Ouputs all the current threads and their stacktrace to the given output
	 * stream.
	 */
	public void dumpThreads(PrintWriter out) {

		// Implémenter comme java.lang.management.ThreadInfo.toString(), mais sans limiter la taille de la pile à 8 éléments
		ThreadMXBean mxBean = ManagementFactory.getThreadMXBean();
		// Both flags request locked monitors and ownable synchronizers. Entries are null for
		// threads that ended after the ids were taken, which is why they are skipped below.
		ThreadInfo[] infos = mxBean.getThreadInfo(mxBean.getAllThreadIds(), true, true);
		Map<Long,ThreadInfo> threads = new HashMap<Long, ThreadInfo>();
		for(ThreadInfo info : infos) {
			if(info == null) {
				continue;
			}
			System.out.println(info.toString());
			threads.put(info.getThreadId(), info);
		}

		// This second snapshot is taken later, so a thread here may be missing from the MXBean
		// map, and each per-thread use of info checks for null.
		Map<Thread, StackTraceElement[]> stacktraces = Thread.getAllStackTraces();
		out.println("Thread dump at "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date())+" ("+stacktraces.size()+" threads)");
		out.println();

		for (Map.Entry<Thread, StackTraceElement[]> entry : stacktraces.entrySet()) {

			Thread thread = entry.getKey();
			out.println("\""+thread.getName()+"\" #"+thread.getId()+" "+(thread.isDaemon()?"deamon":"worker")+" prio="+thread.getPriority()+" "+thread.getState()+" ");

			ThreadInfo info = threads.get(thread.getId());
			MonitorInfo[] monitors = new MonitorInfo[0];
			if(info != null) {
				monitors = info.getLockedMonitors();
				// CPU and user times are in nanoseconds, and dividing by 1,000,000 gives
				// milliseconds, so 2,500,000,000 ns prints as 2500ms. An unavailable time of -1
				// prints as 0ms.
				out.println("    native="+info.isInNative()+", suspended="+info.isSuspended()+", blocked="+info.getBlockedCount()+", waited="+info.getWaitedCount()+", cpu="+(mxBean.getThreadCpuTime(info.getThreadId())/1000000)+"ms, user="+(mxBean.getThreadUserTime(info.getThreadId())/1000000)+"ms");
			}

			StackTraceElement[] value = entry.getValue();
			for (int i = 0; i < value.length; i++) {
				StackTraceElement element = value[i];
				out.println("        "+element.toString());

				// The lock being waited on is printed right under the top frame. The owner part is
				// added only when an owner name is known.
				if(i==0 && info != null) { // Print lock info on top
					if(info.getLockInfo()!=null) {
						out.println("        - waiting to lock <0x"+Long.toHexString(info.getLockInfo().getIdentityHashCode())+"> ("+info.getLockInfo().getClassName()+")" + (info.getLockOwnerName() != null ? " held by \""+info.getLockOwnerName()+"\" #"+info.getLockOwnerId() : ""));
					}
				}

				for(MonitorInfo monitor : monitors) { // Print locked monitors on corresponding stack depth
					// getLockedStackDepth is the frame index where the monitor was taken, so a
					// monitor locked at depth 2 prints under the third frame.
					if(monitor.getLockedStackDepth()==i) {
						out.println("        - locked <0x"+Long.toHexString(monitor.getIdentityHashCode())+"> ("+monitor.getClassName()+") at line "+monitor.getLockedStackFrame().getLineNumber());
					}
				}
			}

			if(info !=null && info.getLockedSynchronizers()!=null && info.getLockedSynchronizers().length > 0) { // Print synchronizers at the end (if available)
				out.println();
				out.println("    Locked ownable synchronizers:");
				for(LockInfo lock : info.getLockedSynchronizers()) {
					out.println("    - "+lock.getClassName()+" <0x"+Long.toHexString(lock.getIdentityHashCode())+">");
				}
			}

			out.println();
		}


		// Only monitor deadlocks are detected, and null means none were found. Names come from the
		// MXBean map, so a deadlocked thread missing from it is skipped.
		long[] deadlockedThreadIds = mxBean.findMonitorDeadlockedThreads();
		if(deadlockedThreadIds != null && deadlockedThreadIds.length > 0) {
			out.println();
			out.println("Deadlock found:");
			out.println();
			for(long threadId : deadlockedThreadIds) {
				ThreadInfo info = threads.get(threadId);
				if(info != null) {
					out.println("\""+info.getThreadName()+"\"");
					out.println("  waiting to lock monitor <0x"+Long.toHexString(info.getLockInfo().getIdentityHashCode())+"> ("+info.getLockInfo().getClassName()+")");
					out.println("  which is held by \""+info.getLockOwnerName()+"\"");
				}
			}
		}
	}


}
