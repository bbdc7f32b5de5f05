/* Stand-in for the extension SDK API (not available here): hands out the host's schedulers. */
package org.mule.runtime.api.scheduler;

public interface SchedulerService {

    Scheduler cpuLightScheduler();
}
