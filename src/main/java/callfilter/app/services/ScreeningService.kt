/*
 * Screens calls: onScreenCall extracts the caller's number, looks it up in the main number
 * database and in the user's black/white list, optionally lets saved contacts through, and answers
 * the system with a reject or allow response. Calls that reach a list or category decision are
 * written to the recent-calls database by saveCall, which also posts a question notification for
 * numbers whose type is neither "1" nor "5". wasRecentlyCalled reads that same table, so it is
 * consulted before saveCall inserts the new row. Its answer sets the hide flag stored with the
 * call and decides whether block side effects run again. Blocking a type "1" number on a first
 * call also schedules a network job, raises a counter in shared preferences and shows a summary
 * notification.
 */
package callfilter.app.services

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallScreeningService
import android.telephony.PhoneNumberUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import callfilter.app.AskActivity
import callfilter.app.MainActivity
import callfilter.app.R
import callfilter.app.addReview_negative
import callfilter.app.receivers.AddBWfromNotification
import callfilter.app.receivers.UpdateReceiver

import app.data.BwAnswer
import app.data.BwDatabase
import app.data.MainDatabase
import app.data.PhoneRecord
import app.data.RecentCallsDatabase
import app.jobs.UpdateJobScheduler

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Decisions made in onScreenCall are returned to the system through respondToCall with one of the
 * two responses built below.
 */
class ScreeningService : CallScreeningService() {

    /**
     * Read-modify-write of blockCounter in the "Main" preferences; a missing value counts as 0, so
     * the first block stores 1, and apply() writes it asynchronously.
     */
    fun incrementBlockCounter() {
        val settings = applicationContext.getSharedPreferences("Main", Context.MODE_PRIVATE)
        val settingsEditor = settings.edit()
        val blockCounter = settings.getInt("blockCounter", 0)
        settingsEditor.putInt("blockCounter", blockCounter + 1)
        settingsEditor.apply()
    }

    /**
     * The category label is picked by the third character of typeData. For example, a typeData of
     * "1021" has '2' there and gives the second label. Any character outside 1 to 9 leaves the
     * label empty.
     */
    fun showBlockNotification(number: PhoneRecord) {
        val settings = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // Notifications are on by default: a missing notifyIfBlocking key reads as true.
        if (settings?.getBoolean("notifyIfBlocking", true) ?: false) {
            val type = number.typeData[2].toString()
            var description: String = when (type) {
                "1" -> "Мошенничество"
                "2" -> "Реклама"
                "3" -> "Финансовые услуги"
                "4" -> "Опросы"
                "5" -> "Коллекторы"
                "6" -> "Компания"
                "7" -> "Магазин"
                "8" -> "Разное"
                "9" -> "Личный черный список"
                else -> ""
            }
            // Both "0" and an empty string mean no company; records built for numbers missing from
            // mainDB carry "0".
            if (number.company != "0" && number.company != "")
                description = "$description, ${number.company}"

            val context = applicationContext
            val phone = number.phone

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder: NotificationCompat.Builder

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                // Creating a channel whose id already exists does not add a second channel, so
                // repeating this on every block is harmless.
                val channel = NotificationChannel("CallFilter_main", "CallFilter_main", importance)
                channel.description = "CallFilter_main"
                // Register the channel with the system
                manager.createNotificationChannel(channel)
            }
            builder = NotificationCompat.Builder(context, "CallFilter_main")

            val resultIntent = Intent(context,MainActivity::class.java)
            // FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent with request code 0,
            // so tapping opens MainActivity with a fresh intent.
            val resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT)

            builder.setSmallIcon(R.drawable.ic_phone_cancel)
            builder.color = Color.argb(255, 255, 0, 0)
            builder.setContentTitle("Заблокированы нежелательные звонки")
            builder.setContentText("Последний: $description ($phone)")
            builder.setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.ic_negative
                )
            )
            builder.setAutoCancel(true)
            builder.setContentIntent(resultPendingIntent)
            builder.addAction(R.drawable.ic_negative, "Посмотреть все", resultPendingIntent)
            val notification = builder.build()
            // The fixed id 1 makes each new block replace the previous summary, which is why the
            // text reports only the last number.
            manager.notify(1, notification)
        }
    }

    /**
     * Records one screened call in RecentCalls; hide is 1 when the same number called within the
     * recent window and 0 otherwise. The date column holds a local-time display string, while
     * timestamp holds Unix seconds for the comparison in wasRecentlyCalled.
     */
    fun saveCall(number: PhoneRecord, hide: Int) {
        val dbHandler = RecentCallsDatabase(this)
        val timezone: TimeZone = TimeZone.getDefault()
        val sdf = SimpleDateFormat("dd.MM.yyyy H:mm", Locale.getDefault())
        sdf.timeZone = timezone
        val time = sdf.format(Date())

        val phone = number.phone
        val company = number.company
        val type = number.type
        val typeData = number.typeData

        // Ask the user about the number unless its type is "1" or "5"
        if (type != "1" && type != "5") {
            val context = applicationContext
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder: NotificationCompat.Builder

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel("CallFilter_ask", "CallFilter_ask", importance)
                channel.description = "CallFilter ask blocking"
                // Register the channel with the system
                manager.createNotificationChannel(channel)
            }
            builder = NotificationCompat.Builder(context, "CallFilter_ask")

            val askactivityIntent = Intent(context, AskActivity::class.java)
            askactivityIntent.putExtra("phone", phone)
            // The ask and block intents share request code 0 but target different activities, so
            // they remain separate PendingIntents. FLAG_CANCEL_CURRENT replaces a stale one, so
            // the phone extra belongs to the current caller.
            val askactivityPendingIntent = PendingIntent.getActivity(context, 0, askactivityIntent,
                PendingIntent.FLAG_CANCEL_CURRENT)

            val blockactivityIntent = Intent(context, addReview_negative::class.java)
            blockactivityIntent.putExtra("phone", phone)
            val blockactivityPendingIntent = PendingIntent.getActivity(context, 0, blockactivityIntent,
                PendingIntent.FLAG_CANCEL_CURRENT)

            val addToWhiteListBroadcast = Intent(context, AddBWfromNotification::class.java)
            addToWhiteListBroadcast.putExtra("action","addWhiteList")
            addToWhiteListBroadcast.putExtra("phone", phone)
            // The whitelist choice goes to a broadcast receiver under request code 1;
            // FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent so its phone
            // refers to this call.
            val addToWhiteListPendingIntent = PendingIntent.getBroadcast(context, 1, addToWhiteListBroadcast, PendingIntent.FLAG_UPDATE_CURRENT)

            builder.setSmallIcon(R.drawable.ic_help_circle)
            builder.color = Color.argb(255, 255, 0, 0)
            builder.setContentTitle("Заблокировать номер $phone?")
            builder.setContentText("Ваш выбор будет сохранен для этого номера")
            builder.setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.ic_question
                )
            )
            builder.setAutoCancel(true)
            builder.setContentIntent(askactivityPendingIntent)
            builder.addAction(R.drawable.ic_negative, "Заблокировать", blockactivityPendingIntent)
            builder.addAction(R.drawable.ic_positive, "Не блокировать", addToWhiteListPendingIntent)
            builder.addAction(R.drawable.ic_question, "Еще...", askactivityPendingIntent)
            val notification = builder.build()
            // Fixed id 33 keeps one question on screen; a newer caller replaces the earlier
            // question.
            manager.notify(33, notification)
        }


        //Сохраняем номер в БД
        val db: SQLiteDatabase = dbHandler.writableDatabase
        // The row is written whether or not the question was shown, and its timestamp is in Unix
        // seconds, the unit wasRecentlyCalled subtracts from.
        val values = ContentValues()
        values.put("phone",phone)
        values.put("timestamp", System.currentTimeMillis() / 1000)
        values.put("is_hide", hide)
        values.put("date", time)
        values.put("company", company)
        values.put("type", type)
        values.put("type_data", typeData)
        db.insert("RecentCalls",
            null,values)
        values.clear()
        db.close()
    }

    /**
     * Drops the call entirely: it is rejected and left out of both the call log and the
     * missed-call notification.
     */
    fun createRejectResponse(): CallResponse {
        return CallResponse.Builder()
            .setDisallowCall(true)
            .setRejectCall(true)
            .setSkipCallLog(true)
            .setSkipNotification(true)
            .build()
    }
    /**
     * Lets the call ring normally, with the call log and notification left to the system.
     */
    fun createAllowResponse(): CallResponse {
        return CallResponse.Builder()
            .setDisallowCall(false)
            .setRejectCall(false)
            .setSkipCallLog(false)
            .setSkipNotification(false)
            .build()
    }
    /**
     * Returns true when the newest RecentCalls row for tel is under 240 seconds old. Example: a
     * stored timestamp of 1000 and a current time of 1100 give 100, below 240, so true; at 1300
     * the gap is 300 and the result is false. A number with no row keeps previousTime 1, so the
     * gap is huge and the result is false.
     */
    fun wasRecentlyCalled(tel: String): Boolean {
        var previousTime: Int
        val dbHandler = RecentCallsDatabase(this)
        val selectQuery = "SELECT timestamp FROM RecentCalls " +
                "WHERE phone = ? " +
                "ORDER BY timestamp DESC LIMIT 1"
        val db = dbHandler.readableDatabase
        val c: Cursor
        try {
            c = db.rawQuery(selectQuery, arrayOf(tel))
        } catch (e: SQLiteException) {
            db.close()
            previousTime = 1
            val currentTime = (System.currentTimeMillis() / 1000).toInt()

            if (currentTime - previousTime >= 240) {
                return false
            }
            return true
        }
        //default value is 1, so a number without a row counts as not recently called
        previousTime = 1
        // LIMIT 1 means the count is either 0 or 1.
        if (c.count == 1) {
            //strictly 1 row
            c.moveToFirst()
            previousTime =  c.getInt(c.getColumnIndex("timestamp"))
        }
        c.close()
        db.close()
        //currentTime and previousTime are Unix timestamp
        val currentTime = (System.currentTimeMillis() / 1000).toInt()
        if (currentTime - previousTime >= 240) {
            return false
        }
        return true
    }
    /**
     * Queues a job for BlockNotifierService carrying the number without its first character and
     * the block time in Unix seconds. The job id is fixed at 1766, so scheduling again before it
     * runs replaces the pending job and its extras with the newer call.
     */
    fun scheduleBlockJob(number: String) {
        val timestamp: Int = (System.currentTimeMillis() / 1000).toInt()
        val numberTruncated = number.substring(1)
        val bundle = PersistableBundle()
        bundle.putString("phone", numberTruncated)
        bundle.putInt("timestamp", timestamp)
        val mJobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val serviceName = ComponentName(packageName, BlockNotifierService::class.java.name)
        // The job waits until any network connection is available.
        val builder = JobInfo.Builder(1766, serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(bundle)
        val myJobInfo = builder.build()
        mJobScheduler.schedule(myJobInfo)
    }

    /**
     * Decides one call in this order: hidden or unreadable number, black/white list, contact
     * lookup, then the mainDB type. At the last step only type "1" leads to a block.
     */
    override fun onScreenCall(details: Call.Details) {
        val scheduler = UpdateJobScheduler()
        // Scheduling is skipped when a job already exists, so the 2-hour period is not restarted
        // by each call; the alarm, by contrast, is set again on every call.
        if (!scheduler.hasScheduledJob(this)) scheduler.scheduleUpdateJob(this, 2 * 3600 * 1000L)//scheduling update job every 2 hrs
        val wd = UpdateReceiver()
        wd.scheduleAlarm(applicationContext) //scheduling alarm

        val telUri: String
        // A call without a handle throws on this access and is allowed with no lookup and no saved
        // record.
        try { //Hidden number / Unknown number
            telUri = details.handle.schemeSpecificPart
        } catch (e: NullPointerException) {
            respondToCall(details, createAllowResponse())
            return
        }
        catch (e: IllegalStateException) {
            respondToCall(details, createAllowResponse())
            return
        }

        // A number that cannot be formatted falls back to its digits alone. Example:
        // "+79991234567" stays as is, and numberTruncated becomes "79991234567".
        var number = PhoneNumberUtils.formatNumberToE164(telUri, "RU") ?: telUri.filter { it.isDigit() }
        // At least two characters are needed so that dropping the first one leaves a non-empty
        // key.
        if (number.length < 2) {
            respondToCall(details, createAllowResponse())
            return
        }
        val numberTruncated = number.substring(1)

        var dbHandler: SQLiteOpenHelper = MainDatabase(this)
        var db = dbHandler.readableDatabase
        // mainDB stores numbers without their first character, so numberTruncated is the lookup
        // key here.
        val mainDBinfo = db.rawQuery("SELECT * FROM mainDB WHERE phone = $numberTruncated", null)
        val number_info: PhoneRecord
        if (mainDBinfo != null && mainDBinfo.moveToFirst()) {
            number_info = PhoneRecord(
                mainDBinfo.getString(mainDBinfo.getColumnIndex("phone")),
                mainDBinfo.getString(mainDBinfo.getColumnIndex("timestamp")),
                mainDBinfo.getString(mainDBinfo.getColumnIndex("company")),
                mainDBinfo.getString(mainDBinfo.getColumnIndex("type")),
                mainDBinfo.getString(mainDBinfo.getColumnIndex("type_data"))
            )
        } else {
            // Unknown numbers get type "0", which later leads to an allow plus the question
            // notification from saveCall.
            number_info = PhoneRecord(numberTruncated,"0","0","0","0")
        }
        mainDBinfo?.close()
        db.close()
        // From here phone holds the full number, the same form used for the bwDB query,
        // wasRecentlyCalled and the contact lookup.
        number_info.phone = number

        dbHandler = BwDatabase(applicationContext)
        val tableName = "bwDB"
        val selectQuery = "SELECT * FROM $tableName WHERE phone = ? LIMIT 1"
        db = dbHandler.readableDatabase
        val calculated: BwAnswer
        // A query error is treated as the number not being listed.
        val c: Cursor? = try {
            db.rawQuery(selectQuery, arrayOf(number))
        } catch (e: SQLiteException) {
            null
        }
        if (c == null) {
            calculated = BwAnswer(0,"")
        } else {
            if (c.moveToFirst()) {
                val status = c.getInt(c.getColumnIndex("type"))
                val who = c.getString(c.getColumnIndex("name"))
                calculated = BwAnswer(status, who)
            } else {
                calculated = BwAnswer(0,"")
            }
            c.close()
            db.close()
        }
        val status = calculated.status
        // Status 1 means blacklisted and any other positive value whitelisted; 0 means not listed
        // and falls through to the contact and category checks.
        if (status > 0) { //bw available
            if (status == 1) { //blacklisted
                number_info.company = calculated.who
                number_info.type = "1"
                // Setting type "1" keeps saveCall from posting the "block this number?"
                // question for a number the user already listed, repeats included.
                number_info.typeData = "1091"
                // wasRecentlyCalled runs before saveCall because saveCall inserts a row stamped
                // with the current time, which would make this very call look like a repeat.
                if (!wasRecentlyCalled(number)) {
                    saveCall(number_info,0)
                } else {
                    saveCall(number_info,1)
                }
                respondToCall(details, createRejectResponse())
            } else { //whitelisted
                number_info.company = calculated.who
                // Type "5" likewise suppresses the question notification for whitelisted numbers.
                number_info.type = "5"
                number_info.typeData = "5091"
                if (!wasRecentlyCalled(number)) {
                    saveCall(number_info,0)
                } else {
                    saveCall(number_info,1)
                }
                respondToCall(details, createAllowResponse())
            }
            return
        }

        //check if contact
        val settings = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // Contacts are looked up only when ignoreContacts is on and READ_CONTACTS is granted;
        // otherwise isContact is 1 and screening continues. A matching contact gives 0.
        val isContact: Int = if ((settings?.getBoolean("ignoreContacts", false) ?: false) &&
            (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)

        ) {
            // PhoneLookup matches stored contact numbers against the full number.
            val lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number_info.phone))
            val mPhoneNumberProjection = arrayOf(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME)
            val cur = applicationContext.contentResolver.query(lookupUri, mPhoneNumberProjection, null, null, null)
            try {
                if (cur!!.moveToFirst()) 0 else 1
            }
            finally {
                if (cur != null) cur.close()
            }

        } else 1
        // A known contact is allowed without being saved to RecentCalls.
        if (isContact == 0) {
            respondToCall(details, createAllowResponse())
            return
        }


        // On Q and later the call direction is available, and only incoming calls get a response;
        // earlier versions run the same logic for every screened call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //only incoming calls are screened
            if (details.callDirection == Call.Details.DIRECTION_INCOMING) {
                // incoming call
                if (!wasRecentlyCalled(number)) {
                    saveCall(number_info,0)
                    if (number_info.type == "1") {
                        // Block side effects run only on the first call of a burst. Repeats within
                        // 240 seconds are still rejected but not counted, scheduled or notified
                        // again.
                        scheduleBlockJob(number)
                        incrementBlockCounter()
                        showBlockNotification(number_info)
                        respondToCall(details, createRejectResponse())
                    } else {
                        respondToCall(details, createAllowResponse())
                    }

                } else {
                    saveCall(number_info, 1)
                    if (number_info.type == "1") {
                        respondToCall(details, createRejectResponse())
                    } else {
                        Thread.sleep(2000) //wait 2 seconds before allowing a repeated call
                        respondToCall(details, createAllowResponse())
                    }
                }
            }
        } else {
            //check if this number called less than 4 mins ago
            if (!wasRecentlyCalled(number)) {
                // The row is saved with hide 0 before the type check, so allowed calls are
                // recorded too.
                saveCall(number_info,0)
                //only numbers of type "1" are blocked and scheduled for the block job
                if (number_info.type == "1") {
                    scheduleBlockJob(number)
                    incrementBlockCounter()
                    showBlockNotification(number_info)
                    respondToCall(details, createRejectResponse())
                } else {
                    respondToCall(details, createAllowResponse())
                }

            } else {
                // Repeats are stored with hide 1 whatever their type.
                saveCall(number_info,1)
                if (number_info.type == "1") {
                    respondToCall(details, createRejectResponse())
                } else {
                    Thread.sleep(2000) //wait 2 seconds before allowing a repeated call
                    respondToCall(details, createAllowResponse())
                }
            }
        }

    }

}
