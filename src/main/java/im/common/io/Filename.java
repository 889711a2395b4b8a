package im.common.io;

import im.common.ProgramError;

import java.io.File;

/**
 * Absolute path value that can only start from an existing directory and is extended with slash.
 */
public class Filename {

  public static Filename fromExistingDirectory(String path) {
    // Made absolute so relative configuration paths do not depend on later changes of working
    // directory.
    File directory = new File(path).getAbsoluteFile();
    if (!directory.isDirectory()) {
      throw ProgramError.withMessage("Not a directory: " + path);
    }
    return new Filename(directory.getPath());
  }

  private final String _value;

  private Filename(String value) {
    _value = value;
  }

  public Filename slash(String name) {
    // Joins a child name without checking that it exists.
    return new Filename(new File(_value, name).getPath());
  }

  public String value() {
    return _value;
  }

  @Override
  public String toString() {
    return _value;
  }

}
