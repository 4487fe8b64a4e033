/*
 * Turns a mixed chat list of untyped items into RecyclerView rows, one layout and holder per kind
 * of item. getItemViewType maps each item to an int (the sender ordinal for a MessageModel,
 * otherwise a constant picked by class); onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts both item and holder and calls that holder's bind method. The adapter
 * keeps one piece of state, the position of the Charles message that shows its image, which both
 * binding and checkItemCharles move. Button clicks, slider moves and feeling selections are all
 * passed on to the ChatView given at construction.
 */
package garrerix.oenoneo.myoneo.presentation.features.chat

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.users.FeelingsView
import garrerix.oenoneo.myoneo.presentation.model.FeelingModel
import garrerix.oenoneo.myoneo.presentation.model.message.ButtonChatModel
import garrerix.oenoneo.myoneo.presentation.model.message.MessageFeelingsModel
import garrerix.oenoneo.myoneo.presentation.model.message.MessageImage
import garrerix.oenoneo.myoneo.presentation.model.message.MessageModel
import garrerix.oenoneo.myoneo.presentation.model.message.MessageSender
import garrerix.oenoneo.myoneo.presentation.model.message.MessageSliderModel
import garrerix.oenoneo.myoneo.presentation.model.message.MessageUserModel
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded
import garrerix.oenoneo.myoneo.presentation.utils.setImageUrl
import garrerix.oenoneo.myoneo.presentation.utils.WineUtils

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * messages is read by position on every call, so it must not change size between a notify and the
 * layout pass that follows it.
 */
class ChatRecyclerAdapter(var messages: List<Any>, val view: ChatView) :
    RecyclerView.Adapter<ChatRecyclerAdapter.ViewHolder>() {

    /**
     * Position of the one Charles message whose image is visible; starts at 0 and only moves
     * forward, either while binding or through checkItemCharles.
     */
    private var lastPositionCharlesItem: Int = 0
    /**
     * These view-type constants share one int space with MessageSender ordinals, so each must
     * differ from every ordinal a MessageModel can carry.
     */
    private val BUTTONS = 3
    private val USER = 4
    private val IMAGE = 5
    private val SLIDER = 6
    private val FEELINGS = 7

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder

        if (viewType == MessageSender.CHARLES.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_charles, parent, false)
            holder = CharlesViewHolder(view)
        } else if (viewType == MessageSender.ME.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_me, parent, false)
            holder = MeViewHolder(view)
        } else if (viewType == BUTTONS) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_button, parent, false)
            holder = ButtonsViewHolder(view)
        } else if (viewType == USER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_user, parent, false)
            holder = UserViewHolder(view)
        } else if (viewType == IMAGE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_image, parent, false)
            holder = ImageViewHolder(view)
        } else if (viewType == SLIDER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_slider, parent, false)
            holder = SliderViewHolder(view)
        } else if (viewType == FEELINGS) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_feelings, parent, false)
            // Inside this branch the local view is the inflated row, so this.view names the
            // adapter's ChatView.
            holder = FeelingsViewHolder(view, view = this.view)
        } else {
            // Any other type gets a bare ViewHolder; onBindViewHolder has no branch for it, so the
            // row stays unbound.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_feelings, parent, false)
            holder = ViewHolder(view)
        }
        return holder
    }

    /**
     * The casts below hold only while this method, getItemViewType and onCreateViewHolder agree on
     * each type's item class and holder class.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = messages[position]
        val itemViewType = getItemViewType(position)

        if (itemViewType == MessageSender.CHARLES.ordinal) {
            // Binding a later Charles message moves the marker. Example: with Charles messages at
            // 2 and 5, binding 5 sets the marker to 5, so a later rebind of 2 hides its image, but
            // row 2 keeps the image until it is rebound.
            if (lastPositionCharlesItem < position) {
                lastPositionCharlesItem = position
            }
            (holder as CharlesViewHolder).bindMessage(item as MessageModel, position == lastPositionCharlesItem)
        } else if (itemViewType == MessageSender.ME.ordinal) {
            (holder as MeViewHolder).bindMessage(item as MessageModel)
        } else if (itemViewType == BUTTONS) {
            (holder as ButtonsViewHolder).bindButton(item as ButtonChatModel, view, this)
        } else if (itemViewType == IMAGE) {
            (holder as ImageViewHolder).bindImage(item as MessageImage)
        } else if (itemViewType == SLIDER) {
            (holder as SliderViewHolder).bindSlider(view)
        } else if (itemViewType == USER) {
            (holder as UserViewHolder).bindUser(item as MessageUserModel)
        } else if (itemViewType == FEELINGS) {
            (holder as FeelingsViewHolder).bindFeeling(item as MessageFeelingsModel)
        }
    }

    override fun getItemCount(): Int = messages.size

    /**
     * Any item that is not a MessageModel and matches none of the first four classes falls to USER
     * and is cast to MessageUserModel when bound.
     */
    override fun getItemViewType(position: Int): Int {
        val type: Int
        if (messages[position] is MessageModel) {
            type = (messages[position] as MessageModel).who.ordinal
        } else {
            type =
                    if (messages[position] is MessageSliderModel) SLIDER
                    else if (messages[position] is ButtonChatModel) BUTTONS
                    else if (messages[position] is MessageImage) IMAGE
                    else if (messages[position] is MessageFeelingsModel) FEELINGS
                    else USER
        }

        return type
    }

    /**
     * Replaces the list without any notify call, so the caller has to notify the adapter of what
     * changed.
     */
    fun setDatas(messages: List<Any>) {
        this.messages = messages
    }

    /**
     * Needs a non-empty list, since it reads the last element directly. If that element is a
     * Charles message, the marker jumps to it and the old marker row is notified, so its rebind
     * hides the image. Example: marker 3, new Charles message at 6: the marker becomes 6 and row 3
     * rebinds with isLast false. Row 6 then shows its image when first bound.
     */
    fun checkItemCharles() {

        if (messages[messages.size - 1] is MessageModel) {
            if ((messages[messages.size - 1] as MessageModel).who == MessageSender.CHARLES) {
                val oldPositionCharlesItem = lastPositionCharlesItem
                lastPositionCharlesItem = messages.size - 1
                notifyItemChanged(oldPositionCharlesItem)
            }
        }
    }

    /**
     * Clears isActive on the models themselves, so a rebind or a new holder also shows them
     * disabled. Only rows that were active are notified.
     */
    internal fun updateButtons() {
        for (i in 0..messages.size - 1) {
            if (messages[i] is ButtonChatModel) {
                if ((messages[i] as ButtonChatModel).isActive) {
                    (messages[i] as ButtonChatModel).isActive = false
                    notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * Open base type so that onCreateViewHolder can return any of the holders below under one
     * type.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class CharlesViewHolder(itemView: View) : ViewHolder(itemView) {

        fun bindMessage(message: MessageModel, isLast: Boolean) {
            // Forces a full-width row whatever width the inflated layout gave.
            itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.findViewById<TextView>(R.id.item_chat_charles_message).text = message.message

            if (isLast) {
                itemView.findViewById<ImageView>(R.id.item_chat_charles_image).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.item_chat_charles_image).visibility = View.GONE

            }
        }
    }

    class MeViewHolder(itemView: View) : ViewHolder(itemView) {

        fun bindMessage(message: MessageModel) {
            itemView.findViewById<TextView>(R.id.item_chat_me_message).text = message.message
        }
    }

    class ButtonsViewHolder(itemView: View) : ViewHolder(itemView) {
        // The layout's own colours, put back on a recycled row whose button gives none.
        private val defaultTextColors = itemView.findViewById<Button>(R.id.item_chat_button).textColors
        /**
         * Read once when the holder is created, before any bind can change the button.
         */
        private val defaultBackground = itemView.findViewById<Button>(R.id.item_chat_button).background

        fun bindButton(buttons: ButtonChatModel, view: ChatView, chatRecyclerAdapter: ChatRecyclerAdapter) {
            itemView.findViewById<Button>(R.id.item_chat_button).text = buttons.label
            // An empty colour gives the layout default. Color.parseColor throws on a string it
            // cannot parse.
            if (buttons.textColor.length > 0) {
                itemView.findViewById<Button>(R.id.item_chat_button).setTextColor(Color.parseColor(buttons.textColor))
            } else {
                itemView.findViewById<Button>(R.id.item_chat_button).setTextColor(defaultTextColors)
            }
            if (buttons.bgColor.length > 0) {
                itemView.findViewById<Button>(R.id.item_chat_button).setBackgroundColor(Color.parseColor(buttons.bgColor))
            } else {
                itemView.findViewById<Button>(R.id.item_chat_button).background = defaultBackground
            }


            // An active button is drawn fully opaque and takes clicks; the listeners set here
            // replace those from any earlier binding of this holder.
            if (buttons.isActive) {
                itemView.findViewById<Button>(R.id.item_chat_button).alpha = 1f
                itemView.findViewById<Button>(R.id.item_chat_button).isActivated = true
                itemView.findViewById<Button>(R.id.item_chat_button).isEnabled = true
                itemView.findViewById<Button>(R.id.item_chat_button).isClickable = true
                itemView.findViewById<Button>(R.id.item_chat_button).setOnTouchListener(object : View.OnTouchListener {
                    // Returning false leaves the event to the button, so the click listener below
                    // still fires; the alpha change is only press feedback.
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            itemView.findViewById<Button>(R.id.item_chat_button).alpha = 0.5f
                        } else if (event.action == MotionEvent.ACTION_UP) {
                            itemView.findViewById<Button>(R.id.item_chat_button).alpha = 1f
                        }
                        return false
                    }


                })
                // The listener keeps the model from this binding. updateButtons runs first, so
                // every active button row, this one included, is disabled before the ChatView
                // hears of the click; an empty param chooses the call without a parameter.
                itemView.findViewById<Button>(R.id.item_chat_button).setOnClickListener {
                    chatRecyclerAdapter.updateButtons()
                    if (buttons.param.length == 0) {
                        view.clickButtonWithoutParam(buttons)
                    } else {
                        view.clickButtonWithParam(buttons)
                    }
                }
            } else {
                // Listeners from an earlier active binding stay attached, but a disabled view does
                // not pass touches or clicks to them.
                itemView.findViewById<Button>(R.id.item_chat_button).alpha = 0.5f
                itemView.findViewById<Button>(R.id.item_chat_button).isActivated = false
                itemView.findViewById<Button>(R.id.item_chat_button).isEnabled = false
                itemView.findViewById<Button>(R.id.item_chat_button).isClickable = false
            }
        }

    }

    class UserViewHolder(itemView: View) : ViewHolder(itemView) {

        fun bindUser(user: MessageUserModel) {
            itemView.findViewById<ImageView>(R.id.item_user_picture).setImageRounded(user.picture)
            itemView.findViewById<TextView>(R.id.item_user_name).text = user.firstName + " " + user.lastName
            itemView.findViewById<TextView>(R.id.item_user_email).text = user.email
            // A literal "null" string is treated like a missing birthday and hides the field, as
            // do null and empty.
            if (user.birthday.isNullOrEmpty() || user.birthday == "null") {
                itemView.findViewById<TextView>(R.id.item_user_birthday).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.item_user_birthday).text = user.birthday
                itemView.findViewById<TextView>(R.id.item_user_birthday).visibility = View.VISIBLE
            }
        }
    }

    class ImageViewHolder(itemView: View) : ViewHolder(itemView) {

        fun bindImage(image: MessageImage) {
            itemView.findViewById<ImageView>(R.id.image_chat_image).setImageUrl(image.url)
        }

    }

    class SliderViewHolder(itemView: View) : ViewHolder(itemView) {

        fun bindSlider(view: ChatView) {
            // Progress is not taken from any model, so a recycled holder shows whatever value its
            // seek bar last had.
            itemView.findViewById<TextView>(R.id.mark).text = itemView.findViewById<SeekBar>(R.id.seekBar).progress.toString()
            itemView.findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    itemView.findViewById<TextView>(R.id.mark).text = progress.toString()
                    // Every change reaches the ChatView, whether it came from the user or from
                    // code, since fromUser is not checked.
                    view.setSeekBarValue(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
        }

    }

    /**
     * Handed to WineUtils.setFeelings as its FeelingsView, so each selection, deselection or limit
     * event from the feelings row is passed on to the ChatView.
     */
    class FeelingsViewHolder(itemView: View, val view: ChatView) : ViewHolder(itemView), FeelingsView {

        override fun selectFeeling(feeling: FeelingModel) {
            view.addFeeling(feeling)
        }

        override fun unselectFeeling(feeling: FeelingModel) {
            view.removeFeeling(feeling)
        }

        override fun feelingsLimitReached() {
            view.feelingLimitReached()
        }

        fun bindFeeling(feelings: MessageFeelingsModel) {
            // The layout is filled again only for another model, so rebinding the same one does
            // not add the feelings twice, and a recycled holder shows the model it is bound to.
            if (itemView.tag !== feelings) {
                // Old feeling views are removed first, or those of the previous model would remain
                // beside the new ones.
                itemView.findViewById<LinearLayout>(R.id.layout_feelings).removeAllViews()
                itemView.tag = feelings
                WineUtils.setFeelings(itemView.findViewById<LinearLayout>(R.id.layout_feelings).context,
                        itemView.findViewById<LinearLayout>(R.id.layout_feelings),
                        feelings.list,
                        true,
                        false,
                        this,
                        null)
            }
        }
    }
}
