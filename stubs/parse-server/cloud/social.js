// Cloud functions for followers, likes and other social links between users.
