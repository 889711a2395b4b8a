/*
 * Holds the loaded configuration and one Repositories built from its repositoriesDir, so every
 * caller shares the same repository root and the same clone lock.
 */
package im.apps.cycles.business;

public class CyclesController {

  public final CyclesConfiguration configuration;
  private final Repositories _repositories;

  public CyclesController(CyclesConfiguration configuration) {
    this.configuration = configuration;
    _repositories = new Repositories(configuration.repositoriesDir);
  }

  public Repositories repositories() {
    return _repositories;
  }

}
