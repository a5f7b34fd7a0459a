package ch.dordario.apgconnect.location2;

/**
 * One location request. TimingLogs keys the timer of a request by its job.
 *
 */
public class Job {
}
