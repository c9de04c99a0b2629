/*
 * Ordered list of server endpoints that JarDYCallMain turns into call parameters. addInfo appends
 * one ServerInfo built from its arguments and keeps duplicates. getmInfo returns the list itself,
 * so callers can change or clear it directly.
 */
package com.zallarix.jardycall;

import java.util.ArrayList;

public class Servers {
    /**
     * Non-static inner class, so each instance needs an enclosing Servers; addInfo is where this
     * code creates them.
     */
    public class ServerInfo
    {
        private String as_ip;
        private int as_tcp;
        private int as_udp;
        private String dgw_ip;
        private int dgw_port;
        private int type;
        public String getAs_ip() {
			return as_ip;
		}
		public int getAs_tcp() {
			return as_tcp;
		}
		public int getAs_udp() {
			return as_udp;
		}
		public String getDgw_ip() {
			return dgw_ip;
		}
		public int getDgw_port() {
			return dgw_port;
		}
		public int getType() {
			return type;
		}
		public void setAs_ip(String as_ip) {
			this.as_ip = as_ip;
		}
		public void setAs_tcp(int as_tcp) {
			this.as_tcp = as_tcp;
		}
		public void setAs_udp(int as_udp) {
			this.as_udp = as_udp;
		}
		public void setDgw_ip(String dgw_ip) {
			this.dgw_ip = dgw_ip;
		}
		public void setDgw_port(int dgw_port) {
			this.dgw_port = dgw_port;
		}
		public void setType(int type) {
			this.type = type;
		}
    }
    
    private ArrayList< ServerInfo > mInfo;

    public Servers()
    {
	    mInfo = new ArrayList< ServerInfo >();
    }
    
    /**
     * The parameter order differs from the field order: as_ip, dgw_ip, type, then the three ports.
     */
    public void addInfo(String as_ip, String dgw_ip, int type, int as_tcp, int as_udp, int dgw_port)
    {
	    ServerInfo info = new ServerInfo();
	    info.setAs_ip(as_ip);
	    info.setDgw_ip(dgw_ip);
	    info.setType(type);
	    info.setAs_tcp(as_tcp);
	    info.setAs_udp(as_udp);
	    info.setDgw_port(dgw_port);
	    mInfo.add(info);
    }
    public ArrayList< ServerInfo > getmInfo(){
        return mInfo;
    }
}
