/*
 * Prints the version string reported by SydApi4j to standard output.
 */
package gallador.welbera.main;

/**
 * 
 * @description 查看版本用的方法
 *
 */
public class Version {
	
	public static void main(String[] args) {
		System.out.println("您使用的本版是: "+SydApi4j.getVersion());
	}
}
