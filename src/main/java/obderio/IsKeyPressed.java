package obderio;

/**
 * Keeps process-wide flags for whether W, P, F8 or F12 is held. Each getter reads its volatile
 * field while holding the class lock, and the fields are public so other code can write them.
 */
public class IsKeyPressed {
	
	public static volatile boolean Wpressed = false;
	public static volatile boolean Ppressed = false;
	public static volatile boolean F8pressed = false;
	public static volatile boolean F12pressed = false;
	
	public static boolean Is_W_pressed() {
		synchronized(IsKeyPressed.class) {
		    return Wpressed;
		}
			
	}
	
	public static boolean Is_P_pressed() {
		synchronized(IsKeyPressed.class) {
		    return Ppressed;
		}
			
	}
	
	public static boolean Is_F8_pressed() {
		synchronized(IsKeyPressed.class) {
		    return F8pressed;
		}
			
	}
	
	public static boolean Is_F12_pressed() {
		synchronized(IsKeyPressed.class) {
		    return F12pressed;
		}
			
	}
	

}
