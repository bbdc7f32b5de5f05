/* Stand-in for the extension SDK API (not available here): a scheduler the host hands out. */
package org.mule.runtime.api.scheduler;

import java.util.concurrent.ScheduledExecutorService;

public interface Scheduler extends ScheduledExecutorService {
}
