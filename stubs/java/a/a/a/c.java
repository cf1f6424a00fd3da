// Stand-in for de.greenrobot EventBus under its obfuscated name: hands on to the served EventBus 2.4.0.
package a.a.a;

import de.greenrobot.event.EventBus;

public class c {
    private static final c DEFAULT = new c(EventBus.getDefault());

    private final EventBus bus;

    private c(EventBus bus) {
        this.bus = bus;
    }

    public static c a() {
        return DEFAULT;
    }

    public void a(Object subscriber) {
        bus.register(subscriber);
    }

    public void e(Object event) {
        bus.post(event);
    }
}
