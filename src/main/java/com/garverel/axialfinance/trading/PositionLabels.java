/*
 * Turns a position direction into text (1 gives "Long", -1 gives "Short", anything else an empty
 * string) and an open flag into the localized "word.opened" or "word.closed" message.
 */
package com.garverel.axialfinance.trading;

import com.garverel.commun.i18n.Messages;

public class PositionLabels {


   public static String directionLabel(int pos){

      String str = "";

      switch(pos){
         case 1 :
            str = "Long";
            break;
         case -1 :
            str = "Short";
      }

      return str;
   }

   public static String openedLabel(boolean open){
      if(open)
         return Messages.getLocalizedString("word.opened");
      else
         return Messages.getLocalizedString("word.closed");
   }

}
