package stubserver;

public class Weather {
	static void register() {
	}
}
