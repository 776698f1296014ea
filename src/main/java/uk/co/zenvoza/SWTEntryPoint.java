/*
 * Program entry point: creates PCTMain and passes the command-line arguments to begin.
 */
package uk.co.zenvoza;

public class SWTEntryPoint {
	public static void main(String[] args) {
		PCTMain pct = new PCTMain();
		pct.begin(args);
	}
}
