/*
 * Replays chess moves written in algebraic notation on a 64-square char board and records each
 * square-to-square transfer as a pair of ints. findStartingPosition is the entry point: it strips
 * check, mate and capture marks, picks a case by the remaining length, and uses findStartingPawn,
 * findStartingPiece or findStartingPiece4 to find the moving piece on the current board, with
 * existsInBetween and isPinned ruling out blocked or pinned candidates. Each board change goes
 * through the five-argument movePiece, which updates m_cBoard and appends to miniMoves. Moves must
 * therefore be fed in game order from the position the constructor sets up, with isWhite naming
 * the side to move. getMiniSize and getMiniMoveAt expose the record.
 */
package lorviza.chess.pgnview;

public class GameParser
{

   /**
    * Square i holds file i % 8 and rank 8 - i / 8, so index 0 is a8 and 63 is h1; 0 marks an empty
    * square, lowercase letters white pieces and uppercase black ones, as resetBoard places them.
    */
   private char m_cBoard[];
   /**
    * Count of ints written to miniMoves, always even because each transfer adds two.
    */
   private int miniSize;
   /**
    * Source and target squares in move order; the source carries flags, +64 for the second
    * transfer of a castling or en passant pair and +128 times 1, 2, 3 or 4 for promotion to queen,
    * knight, bishop or rook. With 1000 slots, a 501st transfer overruns the array.
    */
   private int miniMoves[];

   public GameParser()
   {
      // board is an array, each position is a square
      //A string if you will
      //low case are white pieces
      //upper case are black pieces
      //	   The algebraic system of notation for chess moves is used (our notation of choice):
      //           	a b c d e f g h
      //				+-+-+-+-+-+-+-+-+
      //				|R|N|B|Q|K|B|N|R| 8
      //				+-+-+-+-+-+-+-+-+
      //				|P|P|P|P|P|P|P|P| 7
      //				+-+-+-+-+-+-+-+-+
      //				| | | | | | | | | 6
      //				+-+-+-+-+-+-+-+-+
      //				| | | | | | | | | 5
      //				+-+-+-+-+-+-+-+-+
      //				| | | | | | | | | 4
      //				+-+-+-+-+-+-+-+-+
      //				| | | | | | | | | 3
      //				+-+-+-+-+-+-+-+-+
      //				|p|p|p|p|p|p|p|p| 2
      //				+-+-+-+-+-+-+-+-+
      //				|r|n|b|q|k|b|n|r| 1
      //  			+-+-+-+-+-+-+-+-+
      m_cBoard = new char[64];
      // The record starts empty here only; resetBoard leaves it as it is.
      miniSize = 0;
      miniMoves = new int[1000];

      resetBoard();
   }

   //true if a piece stands on a square between the two squares,
   //or if the two squares do not share a line or diagonal
   public boolean existsInBetween( int from_x, int from_y, int to_x, int to_y )
   {
      // Coordinates are file and rank indexes 0 to 7 with rank 1 as y 0; the board index of (x, y)
      // is x + 8 * (7 - y).
      int delta_x = ( to_x - from_x );
      int delta_y = ( to_y - from_y );

      // The same square and adjacent squares have nothing between them.
      if( Math.abs( delta_x ) <= 1 && Math.abs( delta_y ) <= 1 )
         return false;

      // Squares not sharing a rank, file or diagonal, such as a knight's jump of (1, 2), count as
      // blocked, so callers reject them.
      if( ( ( Math.abs( delta_x ) != Math.abs( delta_y ) && delta_x != 0 && delta_y != 0 ) ) )
         return true;

      int xinc;
      int yinc;
      int x;
      int y;
      // xinc and yinc are the signs of the deltas, one unit step toward the target.
      if( delta_x != 0 )
         xinc = Math.abs( delta_x ) / delta_x;
      else
         xinc = 0;

      if( delta_y != 0 )
         yinc = Math.abs( delta_y ) / delta_y;
      else
         yinc = 0;

      // Visits only the squares strictly between the ends; from (0,0) to (3,3) it checks (1,1) and
      // (2,2).
      for( x = from_x + xinc, y = from_y + yinc; x != to_x || y != to_y; x = x + xinc, y = y + yinc )
      {
         if( m_cBoard[x + 8 * ( 7 - y )] != 0 )
            return true;
      }

      return false;

   }

   /**
    * Collects the squares holding exactly this character in increasing index order, rank 8 first,
    * into a retPos with room for ten.
    */
   private retPos findPiece( char piece )
   {
      int i = 0;
      int j = 0;
      retPos pos = new retPos();

      for( i = 0; i < 64; i++ )
      {
         if( m_cBoard[i] == piece )
         {
            pos.iPos[j] = i;
            j++;
         }
      }
      pos.iNumPieces = j;
      return pos;
   }

   public int findStartingPawn( int to, boolean isWhite )
   {
      int from = to;
      // White pawns come from higher indexes (lower ranks), so white steps +8 and black -8.
      int checked = 'p';
      int step = 8;

      if( !isWhite )
      {
         checked = 'P';
         step = -8;
      }

      // The scan starts on the target square itself and passes over other pieces; only a pawn of
      // the mover's colour or the board edge ends it.
      for( ; from >= 0 && from < 64; from += step )
      {
         //go forwards (until we hit a wall or connect with the pawn that ought to move)
         if( m_cBoard[from] == checked )
         {
            break;
         }
      }

      if( from >= 0 && from < 64 )
      {
         // Accepts one step back, or two steps back when the pawn is on the top or bottom two
         // ranks. White e4: to is 36, the scan passes 36 and 44 and finds 'p' at 52; 52 - 36 = 16
         // is two steps and 52 >= 48, so 52 is returned. Any other result gives -1.
         if( ( from - to == step ) || ( ( from - to == 2 * step ) && ( from < 16 || from >= 48 ) ) )
         {
            return from;
         }
      }

      return (-1);

   }

   int findStartingPawn( String to, boolean isWhite )
   {
      // to must be a file letter and rank digit such as "e4".
      return findStartingPawn( calcPos( to ), isWhite );
   }

   //if the input starts with a File we then know that it is
   //file rank because we are dealing
   //with Pawn moves such as bxc5
   //B and A D aren't to worry about
   //since files are always lower, 
   //may bring more difficulties if we had promotions
   //as the last thing that happened <- Fxe1=Q
   //yikes that'd be nastay (FFxe1=Q)
   int findStartingPiece( String in, boolean isWhite )
   {
      // in has three characters once capture marks are gone: a source file and target square for a
      // pawn capture ("bc5"), or a piece letter and target square ("Nf3"). Returns the source
      // index or -2.
      char from_C = in.charAt( 0 );
      char from_C_2 = in.charAt( 1 );
      char to_C = in.charAt( 2 );
      int index = 0;

      int from_Y;
      int to_X;
      int to_Y;

      // A lowercase first letter means a pawn capture.
      if( from_C >= 'a' && from_C <= 'h' )
      {
         if( to_C < '1' || to_C > '8' )
         {
            //to_C has to be a digit
            return (-2);
         }

         // A pawn captures onto an adjacent file, so the two file letters must differ by one.
         if( Math.abs( from_C - from_C_2 ) != 1 )
         {
            //to_C or from_C garbage
            return (-2);
         }

         // The source rank is one below the target for white and one above for black; white "bc5"
         // gives rank index 3 and index (7 - 3) * 8 + 1 = 33, square b4.
         from_Y = ( to_C - '1' );

         if( isWhite )
            from_Y--;
         else
            from_Y++;

         index = ( 7 - from_Y ) * 8 + ( from_C - 'a' );

         //is there not a pawn of the color to go where we think it goes?
         if( ( isWhite || m_cBoard[index] != 'P' ) && ( !isWhite || m_cBoard[index] != 'p' ) )
            return (-2);

         return index;

      }

      // The king gets no geometry check; exactly one king of that colour must exist.
      if( from_C == 'K' )
      {
         retPos pos;
         if( isWhite )
         {
            pos = findPiece( 'k' );
            if( pos.iNumPieces != 1 )
            {
               return (-2);
            }
         }
         else
         {
            pos = findPiece( 'K' );
            if( pos.iNumPieces != 1 )
            {
               return (-2);
            }
         }
         return pos.iPos[0];
      }

      //if the first letter of to is is N the file number rank couple 
      //find the knight that can reach this number rank
      if( from_C == 'N' )
      {
         retPos pos;
         int i;
         if( isWhite )
         {
            pos = findPiece( 'n' );
            if( pos.iNumPieces < 1 )
            {
               return (-2);
            }
         }
         else
         {
            pos = findPiece( 'N' );
            if( pos.iNumPieces < 1 )
            {
               return (-2);
            }
         }

         // A lone knight is returned without checking that it can reach the target.
         if( pos.iNumPieces == 1 )
         {
            return pos.iPos[0];
         }

         to_X = ( from_C_2 - 'a' );
         to_Y = ( to_C - '1' );

         for( i = 0; i < pos.iNumPieces; i++ )
         {
            int from_X = ( pos.iPos[i] ) % 8;
            from_Y = ( 7 - ( pos.iPos[i] ) / 8 );

            // A candidate must be a knight's jump from the target and not pinned; the first such
            // knight in index order wins, and i reaching iNumPieces means none qualified.
            if( ( ( Math.abs( from_X - to_X ) == 1 ) && ( Math.abs( from_Y - to_Y ) == 2 ) )
                || ( ( Math.abs( from_X - to_X ) == 2 ) && ( Math.abs( from_Y - to_Y ) == 1 ) ) )
            {
               if( !isPinned( from_X, from_Y, to_X, to_Y, isWhite ) )
               {
                  break;
               }
            }
         }
         return i < pos.iNumPieces ? pos.iPos[i] : (-2);
      }
      else if( from_C == 'B' )
      {
         retPos pos;
         int i;

         if( isWhite )
         {
            pos = findPiece( 'b' );
            if( pos.iNumPieces < 1 )
            {
               return (-2);
            }
         }
         else
         {
            pos = findPiece( 'B' );
            if( pos.iNumPieces < 1 )
            {
               return (-2);
            }
         }

         if( pos.iNumPieces == 1 )
         {
            return pos.iPos[0];
         }

         to_X = ( from_C_2 - 'a' );
         to_Y = ( to_C - '1' );

         for( i = 0; i < pos.iNumPieces; i++ )
         {
            int from_X = ( pos.iPos[i] ) % 8;
            from_Y = ( 7 - ( pos.iPos[i] ) / 8 );

            // Bishops need a shared diagonal, a clear path and no pin.
            if( Math.abs( from_X - to_X ) == Math.abs( from_Y - to_Y ) )
            {
               if( !existsInBetween( from_X, from_Y, to_X, to_Y ) )
               {
                  if( !isPinned( from_X, from_Y, to_X, to_Y, isWhite ) )
                  {
                     break;
                  }
               }
            }
         }
         return i < pos.iNumPieces ? pos.iPos[i] : (-2);
      }
      else if( from_C == 'Q' )
      {
         retPos pos;

         if( isWhite )
         {
            pos = findPiece( 'q' );
            if( pos.iNumPieces < 1 )
            {
               return (-2);
            }
         }
         else
         {
            pos = findPiece( 'Q' );
            if( pos.iNumPieces < 1 )
            {
               return (-2);
            }
         }

         if( pos.iNumPieces == 1 )
         {
            return pos.iPos[0];
         }

         to_X = ( from_C_2 - 'a' );
         to_Y = ( to_C - '1' );

         for( index = 0; index < pos.iNumPieces; index++ )
         {
            int from_X = ( pos.iPos[index] ) % 8;
            from_Y = ( 7 - ( pos.iPos[index] ) / 8 );

            // A queen qualifies on a shared diagonal, file or rank, then needs a clear path and no
            // pin.
            if( Math.abs( from_X - to_X ) == Math.abs( from_Y - to_Y ) || from_X == to_X
                || from_Y == to_Y )
            {
               if( !existsInBetween( from_X, from_Y, to_X, to_Y ) )
               {
                  if( !isPinned( from_X, from_Y, to_X, to_Y, isWhite ) )
                  {
                     break;
                  }
               }
            }
         }
         return index < pos.iNumPieces ? pos.iPos[index] : (-2);
      }
      else if( from_C == 'R' )
      {
         retPos pos;

         if( isWhite )
         {
            pos = findPiece( 'r' );
            if( pos.iNumPieces < 1 )
            {
               return (-2);
            }
         }
         else
         {
            pos = findPiece( 'R' );
            if( pos.iNumPieces < 1 )
            {
               return (-2);
            }
         }

         if( pos.iNumPieces == 1 )
         {
            return pos.iPos[0];
         }

         to_X = ( from_C_2 - 'a' );
         to_Y = ( to_C - '1' );

         for( index = 0; index < pos.iNumPieces; index++ )
         {
            int from_X = ( pos.iPos[index] ) % 8;
            from_Y = ( 7 - ( pos.iPos[index] ) / 8 );

            // Rooks qualify on a shared file or rank.
            if( from_X == to_X || from_Y == to_Y )
            {
               if( !existsInBetween( from_X, from_Y, to_X, to_Y ) )
               {
                  if( !isPinned( from_X, from_Y, to_X, to_Y, isWhite ) )
                  {
                     break;
                  }
               }
            }
         }
         return index < pos.iNumPieces ? pos.iPos[index] : (-2);
      }
      // Any other first letter gives -2.
      return (-2);
   }

   //if the input has a rank then we then know that it is
   //file rank only because we are dealing
   //with NR6, NQ1 or Q2 for example
   //as the last thing that happened
   int findStartingPiece4( String in, boolean isWhite )
   {
      // in has four characters: piece letter, a disambiguating file or rank, then the target
      // square, as in "Nbd7" or "R1e2". Returns the source index, or -3 (-5 for a missing queen)
      // when no such piece exists or the letter is unknown.
      char from_C = in.charAt( 0 );
      char from_C_2 = in.charAt( 1 );

      if( from_C == 'N' )
      {
         int i;
         retPos pos;
         int from_X;

         if( isWhite )
         {
            pos = findPiece( 'n' );
            if( pos.iNumPieces < 1 )
            {
               return (-3);
            }
         }
         else
         {
            pos = findPiece( 'N' );
            if( pos.iNumPieces < 1 )
            {
               return (-3);
            }
         }

         // A single piece of the kind is returned as is.
         if( pos.iNumPieces == 1 )
         {
            return pos.iPos[0];
         }

         //first scan vertically, which is easier
         for( i = 0; i < pos.iNumPieces; i++ )
         {
            from_X = ( pos.iPos[i] ) % 8;
            // The second character matches either as a rank digit, from_C_2 - '1' against the rank
            // index 7 - pos / 8, or as a file letter; 'b' matches file index 1. Only the
            // disambiguator is compared, not whether the piece can reach the target.
            if( ( from_C_2 - '1' == 7 - ( pos.iPos[i] ) / 8 ) || ( from_C_2 - 'a' == from_X ) )
            {
               break;
            }
         }
         return pos.iPos[i];
      }
      else if( from_C == 'R' )
      {
         int i;

         retPos pos;
         int from_X;

         if( isWhite )
         {
            pos = findPiece( 'r' );
            if( pos.iNumPieces < 1 )
            {
               return (-3);
            }
         }
         else
         {
            pos = findPiece( 'R' );
            if( pos.iNumPieces < 1 )
            {
               return (-3);
            }
         }

         if( pos.iNumPieces == 1 )
         {
            return pos.iPos[0];
         }

         //first scan vertically, which is easier
         for( i = 0; i < pos.iNumPieces; i++ )
         {
            from_X = ( pos.iPos[i] ) % 8;
            if( ( from_C_2 - '1' == 7 - ( pos.iPos[i] ) / 8 ) || ( from_C_2 - 'a' == from_X ) )
            {
               break;
            }
         }
         return pos.iPos[i];
      }
      else if( from_C == 'B' )
      {
         int i;
         retPos pos;
         int from_X;

         if( isWhite )
         {
            pos = findPiece( 'b' );
            if( pos.iNumPieces < 1 )
            {
               return (-3);
            }
         }
         else
         {
            pos = findPiece( 'B' );
            if( pos.iNumPieces < 1 )
            {
               return (-3);
            }
         }

         if( pos.iNumPieces == 1 )
         {
            return pos.iPos[0];
         }

         //first scan vertically, which is easier
         for( i = 0; i < pos.iNumPieces; i++ )
         {
            from_X = ( pos.iPos[i] ) % 8;
            if( ( from_C_2 - '1' == 7 - ( pos.iPos[i] ) / 8 ) || ( from_C_2 - 'a' == from_X ) )
            {
               break;
            }
         }
         return pos.iPos[i];
      }
      else if( from_C == 'Q' )
      {
         int i;
         retPos pos;
         int from_X;

         if( isWhite )
         {
            pos = findPiece( 'q' );
            if( pos.iNumPieces < 1 )
            {
               return (-5);
            }
         }
         else
         {
            pos = findPiece( 'Q' );
            if( pos.iNumPieces < 1 )
            {
               return (-5);
            }
         }

         if( pos.iNumPieces == 1 )
         {
            return pos.iPos[0];
         }

         //first scan vertically, which is easier
         for( i = 0; i < pos.iNumPieces; i++ )
         {
            from_X = ( pos.iPos[i] ) % 8;
            // Same rank-or-file match as for knights; the first match in index order is returned.
            if( ( from_C_2 - '1' == 7 - ( pos.iPos[i] ) / 8 ) || ( from_C_2 - 'a' == from_X ) )
            {
               break;
            }
         }
         return pos.iPos[i];
      }

      // Any other piece letter gives -3.
      return (-3);
   }

   public int findStartingPosition( String in, boolean isWhite )
   {
      // Applies one move to the board and returns the square the mover left (the king's home
      // square for castling), or the finder's error code. in must keep at least two characters
      // after the check and mate marks are stripped.
      int length = in.length();
      int rVal = 0;

      // A trailing mate mark, then a trailing check mark, is dropped so the length reflects only
      // the move.
      if( in.substring( length - 1 ).equals( "#" ) )
      {
         in = in.substring( 0, length - 1 );
         length = in.length();
      }

      if( in.substring( length - 1 ).equals( "+" ) )
      {
         in = in.substring( 0, length - 1 );
         length = in.length();
      }

      // An 'x' at position 1, 2 or 3 is removed: "exd5" becomes "ed5", "Nbxd7" becomes "Nbd7",
      // "Qh4xe1" becomes "Qh4e1"; length is kept in step by hand.
      if( in.charAt( 1 ) == 'x' )
      {
         in = in.substring( 0, 1 ) + in.substring( 2 );
         length--;
      }

      if( length > 2 && in.charAt( 2 ) == 'x' )
      {
         in = in.substring( 0, 2 ) + in.substring( 3 );
         length--;
      }

      if( length > 3 && in.charAt( 3 ) == 'x' )
      {
         in = in.substring( 0, 3 ) + in.substring( 4 );
         length--;
      }

      // The remaining length selects the case: 2 a pawn push; 3 short castling or a capture or
      // piece move; 4 a promotion push or a disambiguated piece; 5 long castling, a capture with
      // promotion, or a move naming its full source square. Other lengths change nothing and
      // return 0.
      if( length == 2 )
      {
         //pawn moves
         rVal = findStartingPawn( in, isWhite );
         // A -1 leaves the board untouched and is returned to the caller.
         if( rVal != (-1) )
            movePiece( rVal, calcPos( in ) );

      }
      else if( length == 3 )
      {
         if( in.equals( "O-O" ) || in.equals( "0-0" ) )
         {
            // The king transfer is recorded first, the rook second with the +64 flag.
            if( isWhite )
            {
               movePiece( "e1", "g1" );
               movePiece( "h1", "f1", true );
               rVal = calcPos( "e1" );
            }
            else
            {
               movePiece( "e8", "g8" );
               movePiece( "h8", "f8", true );
               rVal = calcPos( "e8" );
            }
         }
         else
         {
            rVal = findStartingPiece( in, isWhite );

            if( rVal != (-2) )
            {
               // iC is the target square from the last two characters.
               int iC = calcPos( in.substring( 1 ) );
               // A pawn capturing onto an empty square can only be en passant.
               if( m_cBoard[iC] == 0 && ( m_cBoard[rVal] == 'p' || m_cBoard[rVal] == 'P' ) )
               {
                  if( isWhite )
                  {
                     //en passant: the captured pawn stands behind the target square
                     movePiece( iC + 8, iC );
                     // The enemy pawn is moved onto the target first, then the capturing pawn
                     // replaces it with the +64 flag, so two transfers are recorded. White exd6
                     // has iC = 19 (d6), and the black pawn moves from 27 (d5) to 19.
                     movePiece( rVal, iC, true );
                  }
                  else
                  {
                     //en passant: the captured pawn stands behind the target square
                     movePiece( iC - 8, iC );
                     movePiece( rVal, iC, true );
                  }
               }
               else
               {
                  movePiece( rVal, iC );
               }
            }
         }
      }
      else if( length == 4 )
      {
         // '=' at index 2 means a pawn push with promotion such as "e8=Q"; the last character
         // picks the new piece.
         if( in.charAt( 2 ) == '=' )
         {
            rVal = findStartingPawn( in.substring( 0, 2 ), isWhite );
            if( rVal != (-1) )
               movePiece( rVal, calcPos( in.substring( 0, 2 ) ), false, in.charAt( 3 ), isWhite );

         }
         else
         {
            // Otherwise a piece letter and disambiguator, with the target in the last two
            // characters.
            rVal = findStartingPiece4( in, isWhite );

            if( rVal != (-3) )
            {
               movePiece( rVal, calcPos( in.substring( 2 ) ) );
            }
         }
      }
      else if( length == 5 )
      {
         if( in.equals( "O-O-O" ) || in.equals( "0-0-0" ) )
         {
            if( isWhite )
            {
               movePiece( "e1", "c1" );
               movePiece( "a1", "d1", true );
               rVal = calcPos( "e1" );
            }
            else
            {
               movePiece( "e8", "c8" );
               movePiece( "a8", "d8", true );
               rVal = calcPos( "e8" );
            }
         }
         else if( in.charAt( 3 ) == '=' )
         {
            // A capture with promotion: "dxe8=Q" becomes "de8=Q", the first three characters
            // locate the pawn, and characters 1 to 2 are the target.
            rVal = findStartingPiece( in.substring( 0, 3 ), isWhite );

            if( rVal != (-2) )
            {
               movePiece( rVal, calcPos( in.substring( 1, 3 ) ), false, in.charAt( 4 ), isWhite );
            }
         }
         else
         {
            // Otherwise the move names its full source square, as "Qh4e1"; source and target are
            // taken from the text without checking the board.
            rVal = calcPos( in.substring( 1, 3 ) );
            movePiece( rVal, calcPos( in.substring( 3 ) ) );
         }

      }

      return rVal;
   }

   //Look if we are not pinned
   boolean isPinned( int from_X, int from_Y, int to_X, int to_Y, boolean isWhite )
   {
      // Returns true when moving the piece on (from_X, from_Y) to (to_X, to_Y) would open a line
      // from an enemy queen, bishop or rook to the mover's own king.
      char king = 0;
      char bishop = 0, queen = 0, rook = 0;

      if( isWhite )
      {
         // White's own king is 'k' and the enemy sliders are uppercase; black is the reverse.
         king = 'k';
         bishop = 'B';
         queen = 'Q';
         rook = 'R';
      }
      else
      {
         king = 'K';
         bishop = 'b';
         queen = 'q';
         rook = 'r';
      }

      int x, y;
      int xinc, yinc;
      int king_x, king_y;
      retPos pos = findPiece( king );
      int dx = 0, dy = 0;
      // With no king or more than one, no pin is reported.
      if( pos.iNumPieces != 1 )
      {
         //this has to be for the fact that kings have the same name
         //but that leads noone into that much trouble so it will 
         //just return false for these
         return false;
      }

      king_x = pos.iPos[0] % 8;
      king_y = 7 - pos.iPos[0] / 8;

      // A piece with anything between it and the king, or not in line with it, cannot be pinned.
      if( existsInBetween( from_X, from_Y, king_x, king_y ) )
         return false;

      // dx and dy point from the piece to the king. Cross-product example: piece (3,3), king (3,0)
      // gives dx 0, dy -3; a move to (3,5) gives 0 * -3 == 2 * 0, so it stays on the line.
      dx = king_x - from_X;
      dy = king_y - from_Y;

      //a move along the line to the king keeps the king covered
      if( ( to_X - from_X ) * dy == ( to_Y - from_Y ) * dx )
         return false;

      // The steps point away from the king, past the piece.
      if( dx != 0 )
         xinc = ( -( Math.abs( dx ) / dx ) );
      else
         xinc = 0;

      if( dy != 0 )
         yinc = ( -( Math.abs( dy ) / dy ) );
      else
         yinc = 0;

      //now walk away from the king until we hit another piece, that piece had better not be a queen
      //or a bishop diagonally
      //or a rook off diagonally
      for( x = xinc + from_X, y = yinc + from_Y; ( x >= 0 && x < 8 && y >= 0 && y < 8 ); x += xinc, y += yinc )
      {
         // Reaching the target square ends the walk with no pin.
         if( x == to_X && y == to_Y )
            return false;

         // A diagonal ray is pinned only by a queen or bishop, a straight ray only by a queen or
         // rook; any other piece blocks the ray.
         if( ( xinc != 0 ) && ( yinc != 0 ) )
         {
            if( m_cBoard[x + ( 7 - y ) * 8] == queen || m_cBoard[x + ( 7 - y ) * 8] == bishop )
               return true;

            if( m_cBoard[x + ( 7 - y ) * 8] != 0 )
               return false;
         }
         else
         {
            if( m_cBoard[x + ( 7 - y ) * 8] == queen || m_cBoard[x + ( 7 - y ) * 8] == rook )
               return true;

            if( m_cBoard[x + ( 7 - y ) * 8] != 0 )
               return false;
         }
      }

      // Reaching the board edge means no attacker lies on the ray.
      return false;
   }

   // Help get the called methods moving one piece
   void movePiece( int from, int to )
   {
      // Plain transfer with no flags; the '0' promotion character matches no case.
      movePiece( from, to, false, '0', false );
   }

   void movePiece( int from, int to, boolean castling )
   {
      movePiece( from, to, castling, '0', false );
   }

   /**
    * Moves the character, clears the source and appends the flagged pair to miniMoves.
    */
   void movePiece( int from, int to, boolean castling, char promotion, boolean isWhite )
   {
      // An out-of-range square, such as a negative code from a failed lookup, leaves both board
      // and record unchanged.
      if( to > 63 || to < 0 || from > 63 || from < 0 )
      {
         return;
      }

      m_cBoard[to] = m_cBoard[from];
      m_cBoard[from] = 0;

      miniSize += 2;

      if( castling )
      {
         // The castling flag adds 64, above any square index.
         from += 64;
      }

      // Pawn promotion happening
      switch( promotion )
      {
         // Promotion puts a piece of the mover's case on the target and adds 128 times a code: Q
         // 1, N 2, B 3, R 4. White e7-e8=Q records source 12 + 128 = 140 and target 4.
         case 'Q':
            from += 128;
            if( isWhite )
            {
               m_cBoard[to] = 'q';
            }
            else
            {
               m_cBoard[to] = 'Q';
            }
            break;

         case 'N':
            from += 128 * 2;
            if( isWhite )
            {
               m_cBoard[to] = 'n';
            }
            else
            {
               m_cBoard[to] = 'N';
            }

            break;

         case 'R':
            from += 128 * 4;
            if( isWhite )
            {
               m_cBoard[to] = 'r';
            }
            else
            {
               m_cBoard[to] = 'R';
            }
            break;

         case 'B':
            from += 128 * 3;
            if( isWhite )
            {
               m_cBoard[to] = 'b';
            }
            else
            {
               m_cBoard[to] = 'B';
            }
            break;

         default:
            break;
      }

      // miniSize was raised first, so the pair lands in the last two slots.
      miniMoves[miniSize - 2] = from;
      miniMoves[miniSize - 1] = to;

   }

   void movePiece( String from, String to )
   {
      // The string forms convert both squares with calcPos.
      movePiece( calcPos( from ), calcPos( to ), false, '0', false );
   }

   void movePiece( String from, String to, boolean castling )
   {
      movePiece( calcPos( from ), calcPos( to ), castling, '0', false );
   }

   void movePiece( String from, String to, boolean castling, char promotion, boolean isWhite )
   {
      movePiece( calcPos( from ), calcPos( to ), castling, promotion, isWhite );
   }

   // Reset the board
   void resetBoard()
   {
      // Black pieces fill indexes 0 to 15 (ranks 8 and 7), white 48 to 63, and 16 to 47 are
      // cleared; the move record is not touched.
      m_cBoard[7] = 'R';
      m_cBoard[0] = 'R';
      m_cBoard[6] = 'N';
      m_cBoard[1] = 'N';
      m_cBoard[5] = 'B';
      m_cBoard[2] = 'B';
      m_cBoard[63] = 'r';
      m_cBoard[56] = 'r';
      m_cBoard[62] = 'n';
      m_cBoard[57] = 'n';
      m_cBoard[61] = 'b';
      m_cBoard[58] = 'b';
      m_cBoard[3] = 'Q';
      m_cBoard[4] = 'K';
      m_cBoard[59] = 'q';
      m_cBoard[60] = 'k';

      int i = 0;
      for( i = 8; i < 16; i++ )
      {
         m_cBoard[i] = 'P';
      }
      for( i = 16; i < 48; i++ )
      {
         m_cBoard[i] = 0;
      }
      for( i = 48; i < 56; i++ )
      {
         m_cBoard[i] = 'p';
      }
   }

   /**
    * Result of findPiece: iNumPieces squares in iPos, with room for ten.
    */
   class retPos
   {
      int iNumPieces;
      int[] iPos;

      retPos()
      {
         iPos = new int[10];
         iNumPieces = 0;
         for( int i = 0; i < 10; i++ )
            iPos[i] = 0;
      }
   }

   //when letters are used to describe a spot on the board (bxc5)
   //the letter a is column 0 and rank 1 is row 7
   //remember that b is column 1.. etc
   private final static int calcPos( String str )
   {
      // Maps text such as "e4" to 4 + 8 * (7 - 3) = 36; expects a file a to h then a rank 1 to 8,
      // and the characters are not checked.
      return ( str.charAt( 0 ) - 'a' + 8 * ( 7 - ( str.charAt( 1 ) - '1' ) ) );
   }
   
   public int getMiniSize()
   {
      // Twice the number of recorded transfers.
      return miniSize;
   }
   
   public int getMiniMoveAt(int i)
   {
      // Even indexes hold a flagged source, odd ones the target; i must be below 1000, and slots
      // at or past getMiniSize hold zero unless written.
      return miniMoves[i];
   }
}
