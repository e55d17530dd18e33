package com.brinorix.adapter;

import com.brinorix.data.SessionBean;
import com.brinorix.manager.EventManager;
import com.brinorix.util.Const;
import com.brinorix.util.i4RequestRegistry;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.jfree.util.Log;

/**
 * This class logs ERROR or higher messages to an EVENT in the repository.
 * The event reference id is used as a count for repeated log messages.
 * The event content holds the level, message and stack trace.
 * 
 * Only non spamming events will be logged: a message identical to the
 * previous one is only counted, and logged with its count once a
 * different message arrives.
 */
public class RepositoryErrorAppender implements Appender {

   String name;
   String lastMessage = "";
   Integer repeatedMessageCount = 0;
   
   
   public void addFilter(Filter newFilter) {
      // No Implementation
   }


   public void clearFilters() {
      // No Implementation
   }

   public void close()  { 
      // No Implementation     
   }


   public synchronized void doAppend(LoggingEvent logEvent) {  
      
      // Log only ERROR messages or higher  
      if (logEvent.getLevel().isGreaterOrEqual( Level.ERROR)) {
         // Get the message and stack trace and see if a new log is required 
         String currentMessage = null;
         StringBuffer sb = new StringBuffer(2000);
               
         sb.append("level=");
         sb.append(logEvent.getLevel());
         sb.append(",");
         
         sb.append("message="); 
         sb.append(logEvent.getRenderedMessage());
         sb.append(",");
         if (logEvent.getThrowableStrRep() != null) {
            sb.append("stack="); 
            for (String s : logEvent.getThrowableStrRep()) {
               sb.append(s);
            }
         }
         
         currentMessage = sb.toString();
         
         // See if this message has been logged before
         if (currentMessage.equals(lastMessage)) {
            // Nothing to do but increment the counter
            repeatedMessageCount++;
            return;
         } else {
            // Log the old message (If needed)
            if (repeatedMessageCount > 0) { 
               dropEvent(lastMessage, repeatedMessageCount);
               repeatedMessageCount = 0;
            }
            
            // Then log this message
            dropEvent(currentMessage, 1);
         }
         
         // Save the last Message
         lastMessage = currentMessage;
         
      }
   }

   private void dropEvent(String errorContent, int count) {
      
      try {
         HttpServletRequest r = i4RequestRegistry.getInstance().getCurrentRequest();
         SessionBean s =  i4RequestRegistry.getInstance().getCurrentSessionBean();
         
         Integer ipSource = 2;
         Integer unitId = Const.UNO;
         Integer refId = count;
         Integer contentId = null;
         String ipAddress = "127.0.0.1";

         if (s != null) {
            ipSource = s.getPrsnBean().getIpPerson();
            unitId = s.getPersonSearchIpOrg();     // Use the same unit as the person
         }

         if (r != null) {
            ipAddress = r.getRemoteAddr();
         }
         
         EventManager.createEvent(null, "LOGGING", "ERROR", 
               errorContent, ipSource, refId, unitId, ipAddress, contentId);

      } catch (Exception e) {
         // unlikely to do anything except if the db connection is broken
         Log.warn("Unable to log to repository");
         e.printStackTrace();
      }
      
   }


   public ErrorHandler getErrorHandler() {
      // No Implementation
      return null;
   }


   public Filter getFilter() {
      // No Implementation
      return null;
   }


   public String getName() {
      return name;
   }


   public boolean requiresLayout() {
      // No Implementation
      return false;
   }


   public void setErrorHandler(ErrorHandler errorHandler) {
      // No Implementation
   }


   public void setLayout(Layout layout) {
      // No Implementation
      
   }


   public void setName(String name) {
      this.name = name;
   }


   public Layout getLayout() {
      // No Implementation
      return null;
   }

}
