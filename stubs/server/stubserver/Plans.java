package stubserver;

public class Plans {
	static void register() {
	}
}
