/*
 * Fluent builder for the connection settings of the hardware crypto card: IP, port (default 8889),
 * password, timeout (default 3000), encoding and three mode flags. Most setters return the builder
 * for chaining. build checks that an IP is set and, in debug mode, sets a JVM-wide system
 * property. It then creates a SydApi4j, hands it this builder and connects with the stored
 * settings.
 */
package gallador.welbera.main;

import com.welbera.SydApi;
import com.welbera.SydApiException;

/**
 * 
 * @description 用于构建SydApi接口的工具类
 *
 */
public class SydApiBuilder {

    /**
     * 传输编码
     */
    private String encode = "UTF-8";
    
	/**
	 * 硬件加密卡IP地址
	 */
	private String ip;
	
	/**
	 * 硬件加密卡端口号
	 */
	private int port = 8889;
	
	/**
	 * 硬件加密的密码
	 */
	private String pwd;
	
	/**
	 * 超时时间
	 */
	private int timeout = 3000;
	
	/**
	 * 调试模式
	 */
	private boolean debug = false;
	
	/**
	 * 使用EBCD码传输
	 */
	private boolean useEBCDMode = false;
	
	/**
	 * 使用ET加密传输数据
	 */
	private boolean useETEncrypt = false;
	
	/**
	 * 构建SydApi接口
	 * @return SydApi接口
	 */
	public SydApi build() {
        // A null or empty IP fails with code 40000 before any connection is attempted.
        if (ip == null || "".equals(ip)) {
            throw new SydApiException("ip 配置不正确", 40000);
        }

        if (debug) {
            // The property is set for the whole JVM and is never cleared here.
            System.setProperty("com.welbera.sydapi4j.debug","true");
        }

		SydApi4j api = new SydApi4j();
		api.keepBuilder(this);
		// Nothing is cached, so each build call creates and connects a new instance.
		api.connect(ip, port, pwd, timeout);
		return api;
	}

    public String getEncode() {
        return encode;
    }

    /**
     * Unlike the other setters, this returns void and cannot be chained.
     */
    public void setEncode(String encode) {
        this.encode = encode;
    }

    public String getIp()
	{
		return ip;
	}

	public SydApiBuilder setIp(String ip)
	{
		this.ip = ip;
		return this;
	}

	public int getPort()
	{
		return port;
	}

	public SydApiBuilder setPort(int port)
	{
		this.port = port;
		return this;
	}

	public String getPwd()
	{
		return pwd;
	}

	public SydApiBuilder setPwd(String pwd)
	{
		this.pwd = pwd;
		return this;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public SydApiBuilder setTimeout(int timeout)
	{
		this.timeout = timeout;
		return this;
	}

	public boolean isUseEBCDMode() {
		return useEBCDMode;
	}

	/**
	 * 使用EBCD码传输
	 */
	public SydApiBuilder useEBCDMode() {
		// These flag methods only switch a mode on; the builder has no way to switch one off
		// again.
		this.useEBCDMode = true;
		return this;
	}

	/**
	 * 使用ET加密传输数据
	 */
	public SydApiBuilder useETEncrypt() {
		this.useETEncrypt = true;
		return this;
	}

	public boolean isUseETEncrypt() {
		return useETEncrypt;
	}

    /**
     * 开启调试
     * @return SydApiBuilder
     */
	public SydApiBuilder useDebugMode()
    {
        this.debug = true;
        return this;
    }
}
