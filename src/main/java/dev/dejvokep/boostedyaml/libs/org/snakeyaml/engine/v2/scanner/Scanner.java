package dev.dejvokep.boostedyaml.libs.org.snakeyaml.engine.v2.scanner;

import dev.dejvokep.boostedyaml.libs.org.snakeyaml.engine.v2.tokens.Token;

import java.util.Iterator;

/**
 * Treated as an Imterator!
 */
public interface Scanner extends Iterator<Token> {


  /**
   * Checks whether the next token is amongst the list.
   *
   * @param choices - case by case
   * @return true if the next Token can be one of the provided, otherwise false
   */
  boolean checkToken(Token.ID... choices);

  /**
   * Return the next token, but do not delete it from the stream.
   *
   * @return the Token that will be returned on the call to {@link Iterator#next()}
   */
  Token peekToken();

  /**
   * Return the next possible token.
   * <p>
   * This method is applicable to the following cases:
   * </p>
   * <ol>
   * <li>First call to this method</li>
   * <li>After method {@link #peekToken} was called</li>
   * </ol>
   * In any other case use {@link #hasNext()}
   *
   * @return the Token that was used before as a lookahead
   * @see Iterator#next()
   */
  @Override
  Token next();
}
