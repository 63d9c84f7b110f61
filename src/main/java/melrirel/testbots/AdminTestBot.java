package melrirel.testbots;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Bot that always checks. This bot is used for admin testing.
 */
public class AdminTestBot extends ClientJavaPlayer {

  public AdminTestBot(String playerName) {
    super(playerName);
  }

  /**
   * Every GETACTION line gets CHECK, whatever actions it lists as legal.
   */
  @Override
  public String getResponse(String input) {
    return "CHECK"; // always check
  }

  @Override
  public List<String> getKeyValueChanges(int bytesLeft) {
    return Lists.newArrayList(); // no changes
  }

  @Override
  public void loadKeyValue(String key, String value) {
    // do nothing
  }

  @Override
  public void shutdown() {
    // nothing else to do
  }

}
