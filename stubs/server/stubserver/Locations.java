package stubserver;

public class Locations {
	static void register() {
	}
}
