import com.welbera.RetWrap;
import com.welbera.SydApi;
import com.welbera.entity.DeviceInfo;

import gallador.welbera.main.SydApiBuilder;

/**
 * Connects to a device (or the stand-in) at the ip and port given, prints its device info and 16
 * random bytes, and disconnects. Run: java Example 127.0.0.1 8889
 */
public class Example {
    public static void main(String[] args) {
        SydApi api = new SydApiBuilder().setIp(args[0]).setPort(Integer.parseInt(args[1])).build();
        RetWrap status = api.getStatus();
        DeviceInfo info = (DeviceInfo) status.get("DeviceInfo");
        System.out.println("device: " + info.getIssuerName() + " / " + info.getDeviceName()
                + ", serial " + info.getDeviceSerial() + ", version " + info.getDeviceVersion());
        System.out.println("random: " + api.GenerateRandom(16));
        api.disconnect();
    }
}
