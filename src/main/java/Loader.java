import java.util.Vector;

// Runs loading jobs one after another on a background thread, in the order they were added.
public class Loader implements Runnable {

	private static final Vector jobs = new Vector();
	private static Thread thread;

	public static synchronized void start() {
		if (thread == null) {
			thread = new Thread(new Loader());
			thread.start();
		}
	}

	static void add(Runnable job) {
		synchronized (jobs) {
			jobs.addElement(job);
			jobs.notify();
		}
	}

	public void run() {
		while (true) {
			Runnable job;
			synchronized (jobs) {
				while (jobs.isEmpty()) {
					try {
						jobs.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				job = (Runnable) jobs.firstElement();
				jobs.removeElementAt(0);
			}
			job.run();
		}
	}
}
