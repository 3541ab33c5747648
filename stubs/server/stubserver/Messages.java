package stubserver;

public class Messages {
	static void register() {
	}
}
