package com.brinorix.adapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Blocks direct requests to JSP pages, except pages under /includes/ and
 * pages listed in the SkipPages init parameter.
 */
public class RestrictRequestFilter implements Filter {

   final static long         updateInterval   = 60000;
   static boolean            enabled          = false;
   static long               nextUpdateTime   = 0;
   static String             logoutUrl        = null;

   static Category           log              = Logger.getLogger(RestrictRequestFilter.class.getName());

   static ArrayList<String> skipPages= new ArrayList<String>(); 

   public static void checkConfigurationOption() {
      // No Implementation
   }

   public void destroy() {
      // No Implementation
   }

   public boolean skipRequest(String url) {
      Iterator<String> p = skipPages.iterator();
      String lowerUrl = url.toLowerCase();
      // the requested page's name: the address's last segment, without its path parameters (;jsessionid=...)
      String pageName = lowerUrl.substring(lowerUrl.lastIndexOf('/') + 1).split(";")[0];
      while (p.hasNext()) {
         if (pageName.equals(p.next())) {
            return true;
         }
      }
      return false;
   }

   public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
         throws IOException, ServletException {
      try {
         HttpServletRequest request = (HttpServletRequest) servletRequest;
         HttpServletResponse response = (HttpServletResponse) servletResponse;

         log.debug("Requesting: " + request.getRequestURL().toString());
         int offset = request.getRequestURL().toString().indexOf(".jsp");
         if (offset >= 0) {
            int includeOffset = request.getRequestURL().toString().indexOf("/includes/");
            if (includeOffset >= 0 && includeOffset < offset) {
               // we let it slide - allow direct access to any user/include
               // pages
            } else {
               // see if it is one of the specials that is allowed to be
               // directly connected
               if (skipRequest(request.getRequestURL().toString())) {
                  // allow it to slip
               } else {
                  log.error("Not allowed to connect directly to: " + request.getRequestURL().toString());
                  response.sendRedirect("logoff.i4");
                  return;
               }
            }
         }

         chain.doFilter(request, response);
      } catch (Exception e) {
         e.printStackTrace();
         throw e;
      }
   }
   
   public void addPage(String page) {
      skipPages.add(page.toLowerCase());
   }

   public void init(FilterConfig filterConfig) throws ServletException {
      log.info("Initialising RestrictRequest Filter");
      
      // Like - SMALL IMAGE ICONS in the header & menu
      addPage("mi_icon.jsp");

      // Add any extra filters
      String skipList = filterConfig.getInitParameter("SkipPages"); 
      if (skipList != null)  {
         String[] pages = skipList.split(",");
         if (pages != null) {
            for (int i=0; i < pages.length; i++) {
               if (pages[i] != null && !"".equals(pages[i].trim()) ) {
                  skipPages.add(pages[i].toLowerCase().trim());
               }
            }
         }
      }
   }
}
