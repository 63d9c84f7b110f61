package melrirel.testbots;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Bot that always checks.
 */
public class CheckBot extends ClientJavaPlayer {

  public CheckBot(String playerName) {
    super(playerName);
  }

  @Override
  public String getResponse(String input) {
    // Every action request gets CHECK, whatever the input lists as legal.
    return "CHECK"; // always check
  }

  @Override
  public List<String> getKeyValueChanges(int bytesLeft) {
    // An empty list makes the reply just FINISH.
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
