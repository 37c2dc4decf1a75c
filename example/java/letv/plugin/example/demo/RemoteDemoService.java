package letv.plugin.example.demo;

/** The demo widget service declared in its own process (":remote"). */
public class RemoteDemoService extends DemoService {
}
