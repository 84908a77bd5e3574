package gallador.welbera.main;

import com.welbera.SydApi;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInDevice;

/** What the job tests share: the stand-in device on a free port and a client built as a user builds it. */
public abstract class DeviceJobs {
    static StandInDevice device;
    static SydApi api;

    @BeforeClass
    public static void startDevice() throws Exception {
        device = new StandInDevice(0).start();
        api = new SydApiBuilder().setIp("127.0.0.1").setPort(device.getPort()).build();
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        device.stop();
    }
}
