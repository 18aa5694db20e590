/*
 * Response model for attendance records, shaped like the sample JSON above: a code and a message
 * plus nested arrays of users, dated record groups and individual records. Two helpers read
 * today's first and second record times.
 */
package com.mivibex.entity;

/*
{
  "code": 0,
  "msg": "usertoken authorize error!",
  "data": [
    {
      "userid": "",
      "records": [
        {
          "date": "2018-12-01",
          "record": [
            {
              "type": 1,
              "longitude": 39,
              "latitude": 116,
              "datetime": "2018-12-01 08:20:39"
            },
            {
              "type": 2,
              "longitude": 39,
              "latitude": 116,
              "datetime": "2018-12-01 17:25:33"
            }
          ]
        }
      ]
    }
  ]
}
 */
public class AttendanceInfo {

    private int code;
    private String msg;
    private Data[] data;

    public String getMsg() {
        return msg;
    }

    /**
     * The int code is auto-boxed, so this never returns null.
     */
    public Integer getCode() {
        return code;
    }

    public Data[] getData() {
        return data;
    }

    public class Data {
        private String userid;
        private Records[] records;

        public Records[] getRecords() {
            return records;
        }

        public class Records {
            private String date;
            private Record[] record;

            public Record[] getRecord() {
                return record;
            }

            public class Record {
                private int type;
                private int longitude;
                private int latitude;
                private String datetime;
            }

        }
    }

    public String getStartWorkTimeToday() {
        // Takes the first record of the first date of the first user; throws NullPointerException
        // if an array is null and ArrayIndexOutOfBoundsException if one is empty.
        return data[0].records[0].record[0].datetime;
    }

    public String getKnockOffTimeToday() {
        // Follows the same path but reads the second record, so a day with only one record throws
        // ArrayIndexOutOfBoundsException.
        return data[0].records[0].record[1].datetime;
    }
}
