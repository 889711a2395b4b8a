/*
 * Reads the JSON settings file into an object whose public fields Gson fills by name. A key
 * missing from the file leaves its field null.
 */
package im.apps.cycles.business;

import im.apps.cycles.data.Project;
import im.common.io.Filename;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class CyclesConfiguration {

  public static CyclesConfiguration load(String path) throws IOException {
    // Each Filename value must name an existing directory, so a configured path that is absent
    // makes load throw ProgramError.
    JsonDeserializer<Filename> directory = (json, type, context) -> Filename.fromExistingDirectory(json.getAsString());
    return new GsonBuilder().registerTypeAdapter(Filename.class, directory).create().fromJson(Files.readString(Path.of(path)), CyclesConfiguration.class);
  }

  public Filename jobLogsDir;
  public List<Project> projects;
  public String publicLogHost;
  public Filename repositoriesDir;

}
