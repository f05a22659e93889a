package com.lanrevan.gdrivelite.common;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class XStreamUtil {

  private XStream xStream;
  public static XStreamUtil instance;


  private XStreamUtil(){

  }

  public static XStreamUtil getInstance(){

    if(instance == null){
      instance = new XStreamUtil();
    }

    return instance;
  }

  /**
   * This method returns XStream instance against which Xstream utility methods can be executed. If its null, then new XStream object is created and returned.
   *
   * @return XStream
   */
  public XStream getXStream(){
    if(xStream == null){
      xStream = new XStream(new DomDriver());
      // Repeated objects are written in full rather than as references.
      xStream.setMode(XStream.NO_REFERENCES);
      // Writes the class as a <Defaults> element; XML already written relies on this name.
      xStream.alias("Defaults", Defaults.class);
      // XStream reads only the types it is allowed to create.
      xStream.allowTypes(new Class[]{Defaults.class});
    }

    return xStream;
  }

 }
