/*
 * Holds one game's header tags and movetext, and builds display strings from the tags: a missing
 * result shows as "*" and missing event, site, date or round are left out. setMoves strips
 * {comments} and (variations) from the raw movetext into m_sMoves and files each under the number
 * of plies played before it, which getCommentAtMove and getVariationAtMove look up. The clear
 * moves are set on their own through setClearMoves. Keys are the ply as a decimal string, so a
 * later entry at the same ply replaces an earlier one, and a second setMoves adds to the maps
 * without clearing them.
 */
package lorviza.chess.pgnview;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * One game of a PGN file: its tags, its movetext without comments and
 * variations, and those kept by the ply they follow.
 */
public class PgnGame {
  private String m_sEvent, m_sSite, m_sDate, m_sRound;
  private String m_sWhite, m_sBlack, m_sResult;
  private String m_sTimeWhite, m_sTimeBlack;
  private String m_sMoves = "";
  private String m_sClearMoves = "";
  private Hashtable m_hComments = new Hashtable();
  private Hashtable m_hVariations = new Hashtable();

  public void setEvent(String s) {
    m_sEvent = s;
  }

  public void setSite(String s) {
    m_sSite = s;
  }

  public void setDate(String s) {
    m_sDate = s;
  }

  public void setRound(String s) {
    m_sRound = s;
  }

  public void setPlayerWhite(String s) {
    m_sWhite = s;
  }

  public void setPlayerBlack(String s) {
    m_sBlack = s;
  }

  public void setResult(String s) {
    m_sResult = s;
  }

  public void setTimeWhite(String s) {
    m_sTimeWhite = s;
  }

  public void setTimeBlack(String s) {
    m_sTimeBlack = s;
  }

  public String getTimeWhite() {
    return m_sTimeWhite;
  }

  public String getTimeBlack() {
    return m_sTimeBlack;
  }

  public String getClearResult() {
    return m_sResult == null ? "*" : m_sResult;
  }

  public String getGameScore() {
    return m_sWhite + " - " + m_sBlack + " " + getClearResult();
  }

  public String getGameDetails() {
    String[] parts = { m_sEvent, m_sSite, m_sDate, m_sRound };
    String s = "";
    for (int i = 0; i < parts.length; i++) {
      if (parts[i] == null)
        continue;
      // E.g. event "Open", site null, round "3" give "Open, 3".
      s += (s.length() > 0 ? ", " : "") + parts[i];
    }
    return s;
  }

  // takes out {comments} and (variations), nested ones too, keeping each by the ply it follows
  public void setMoves(String sMoves) {
    StringBuffer rest = new StringBuffer(sMoves.length());
    StringBuffer text = new StringBuffer();
    // mode is 0 outside, '{' inside a comment, '(' inside a variation; depth counts open
    // parentheses so nested variations stay whole.
    char mode = 0;
    int depth = 0, ply = 0;
    for (int i = 0; i < sMoves.length(); i++) {
      char c = sMoves.charAt(i);
      if (mode == '{') {
        if (c == '}') {
          // Comments do not nest: the first } ends one, and a { inside is kept as text.
          m_hComments.put("" + ply, text.toString().trim());
          mode = 0;
        } else
          text.append(c);
      } else if (mode == '(') {
        if (c == '(')
          depth++;
        else if (c == ')' && --depth == 0) {
          m_hVariations.put("" + ply, text.toString().trim());
          mode = 0;
          continue;
        }
        text.append(c);
      } else if (c == '{' || c == '(') {
        mode = c;
        depth = 1;
        text.setLength(0);
        // Plies are counted in the text kept so far: "1. e4 e5 {ok}" leaves "1. e4 e5 ", 2 plies,
        // so the comment goes under key "2". The space keeps moves on each side of the removed
        // block apart.
        ply = countPlies(rest.toString());
        rest.append(' ');
      } else
        rest.append(c);
    }
    m_sMoves = rest.toString();
  }

  // moves played by both sides; move numbers (12. and 12...) are not plies
  private static int countPlies(String sMoves) {
    StringTokenizer st = new StringTokenizer(sMoves, " \r\n\t");
    int n = 0;
    while (st.hasMoreTokens())
      if (!Character.isDigit(st.nextToken().charAt(0)))
        n++;
    return n;
  }

  public String getMoves() {
    return m_sMoves;
  }

  public void setClearMoves(String s) {
    m_sClearMoves = s;
  }

  public String getClearMoves() {
    return m_sClearMoves;
  }

  public String getCommentAtMove(int n) {
    // Returns null when nothing was stored at that ply.
    return (String) m_hComments.get("" + n);
  }

  public String getVariationAtMove(int n) {
    return (String) m_hVariations.get("" + n);
  }
}
