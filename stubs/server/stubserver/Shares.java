package stubserver;

public class Shares {
	static void register() {
	}
}
