import java.util.Hashtable;

/** Named timers, shared by name: the start time of each, from System.currentTimeMillis(). */
public final class TimerUtil {

	private static final Hashtable starts = new Hashtable();

	/** Milliseconds since the named timer was last reset; with start, a new name starts now. */
	public static long getElapsed(String name, boolean start) {
		Long begin = (Long) starts.get(name);
		if (begin == null) {
			if (start) {
				reset(name);
			}
			return 0L;
		}
		return System.currentTimeMillis() - begin.longValue();
	}

	public static void reset(String name) {
		starts.put(name, new Long(System.currentTimeMillis()));
	}
}
