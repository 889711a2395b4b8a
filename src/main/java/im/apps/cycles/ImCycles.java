/*
 * Command-line entry point: the first argument picks a tool from Tool.tools, and Application.start
 * runs it with the arguments shifted by one. No arguments prints usage and exits with status 1,
 * and an unknown name prints usage.
 */
package im.apps.cycles;

import im.apps.cycles.tools.Tool;
import im.common.applications.Application;
import im.common.collections.ArrayEx;
import im.common.collections.MapEx;

import java.util.Map;

public class ImCycles {

  public static void main(String[] args) {
    if (args.length == 0) {
      printUsage();
      System.exit(1);
    }
    String command = args[0];
    Tool tool = Tool.tools.get(command);
    if (tool == null) {
      System.out.println("Unknown command: " + command);
      printUsage();
    } else {
      Application.start(tool, ArrayEx.shift(args, 1));
    }
  }

  private static void printUsage() {
    System.out.println("Usage: command args...");
    for (Map.Entry<String, Tool> entry : MapEx.sortedByKey(Tool.tools)) {
      System.out.println("    " + entry.getKey());
    }
  }

}
